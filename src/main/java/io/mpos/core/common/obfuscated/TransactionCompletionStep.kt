/*
 * A workflow step that completes a transaction and then voids it, all inside awaitFirst with an
 * error-transaction fragment context. It first moves the transaction to AWAITING_COMPLETION and
 * shows a completion prompt on the accessory. It ignores that prompt's outcome and runs the void
 * through processTransaction. When the void outcome permits it, the step displays a
 * completed-with-status prompt and then the idle screen.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.ignoreResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class TransactionCompletionStep @JvmOverloads constructor(transaction: DefaultTransaction,
                                         workflow: AbstractPaymentWorkflow,
                                         listener: FragmentCallbacks?,
                                         private val paymentTextDisplayer: PaymentAccessoryDisplay,
                                         profiler: Profiler,
                                         private val paymentStep: TransactionLookup?,
                                         scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)):
        TransactionWorkflowStep(transaction, workflow, listener, profiler, scope) {

    /**
     * The context that awaitFirst runs the completion under. Its TRANSACTION_PROCESSING_ERROR
     * category is also passed to processTransaction for the void.
     */
    private val errorTransactionStep = WorkflowFragmentContext(
        name = "error transaction",
        scope = scope,
        category = Profiler.Category.TRANSACTION_PROCESSING_ERROR,
        localTransaction = transaction,
        workflowListener = listener,
        aborted = abortDeferred(),
        profiler = profiler,
    )

    private suspend fun completeTransaction(): CommonResult<Unit, CommandResult> {
        // For example, with QUICK_CHIP configured and a card still inserted, the prompt is
        // REMOVE_CARD_WITH_PROCESSING. With QUICK_CHIP but no card, or with no accessory, the
        // comparison with true gives COMPLETING_TRANSACTION.
        val localizationType = if (hasQuickChipBehavior() && transaction.accessory?.isCardPresent == true) {
            LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
        } else {
            LocalizationPrompt.COMPLETING_TRANSACTION
        }

        // A success is passed through as is. An error is wrapped in a FailureResult, and the cast
        // throws if that error is not an MposError.
        return when (val result = PaymentOperationAwaiter.awaitPrompt(
            paymentTextDisplayer,
            localizationType,
            transaction
        )) {
            is CommonResult.Success -> result
            is CommonResult.Error -> CommonResult.Error(CommandResult.FailureResult(result.error as MposError))
        }
    }

    private suspend fun voidTransaction(): CommonResult<CommandResult, CommandResult> {
        // displayTransactionStatus runs only when processTransaction allows its follow-up block:
        // on success, cancellation or a scheduled reversal.
        return processTransaction(paymentStep, errorTransactionStep.category) { displayTransactionStatus() }
    }

    private suspend fun displayTransactionStatus() {
        val completionResult = PaymentOperationAwaiter.awaitPromptWithStatus(
            paymentTextDisplayer,
            LocalizationPrompt.COMPLETED_WITH_STATUS,
            transaction,
            emptyArray()
        )

        completionResult.ignoreResult("We always return success, so a disconnected reader does not interfere with the result")

        // The idle screen is requested whatever the status prompt returned.
        showIdleScreen()
    }

    override fun start() {
        awaitFirst(errorTransactionStep) {
            // The state change is propagated before any prompt is shown.
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            val completionResult = completeTransaction()
            completionResult.ignoreResult("Ignore errors, voiding still has to be done")
            voidTransaction()
        }
    }
}
