/*
 * Runs the void step of a transaction inside a workflow fragment context. execute sets the
 * transaction to AWAITING_COMPLETION and shows a completion prompt on the accessory. It then runs
 * transaction processing with the lookup, whose trailing block shows the final status and the idle
 * screen. Prompt failures are ignored, so display problems do not stop the void.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.ignoreResult
import io.mpos.shared.mapError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class VoidTransactionWorkflow @JvmOverloads constructor(
    transaction: DefaultTransaction,
    workflow: AbstractPaymentWorkflow,
    private val processorLookup: TransactionLookup?,
    fragmentCallbacks: FragmentCallbacks?,
    private val paymentTextDisplayerHelper: PaymentAccessoryDisplay,
    profiler: Profiler,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined),
) : TransactionWorkflowStep(transaction, workflow, fragmentCallbacks, profiler, scope) {
    /**
     * Is given the deferred that abortWorkflow completes, which links this fragment to the base
     * class's abort.
     */
    private val fragmentContext = WorkflowFragmentContext(
        "void transaction",
        scope,
        category = Profiler.Category.TRANSACTION_PROCESSING_VOID,
        localTransaction = transaction,
        workflowListener = fragmentCallbacks,
        aborted = abortDeferred(),
        profiler = profiler,
    )

    override fun execute() {
        // The steps run in order: state change, prompt, void. The prompt's result is dropped so
        // that its failure cannot skip processVoidTransaction.
        awaitFirst(fragmentContext) {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            awaitCompletionPrompt()
                .ignoreResult("voiding still has to be done")
            processVoidTransaction()
        }
    }

    private suspend fun awaitCompletionPrompt(): CommonResult<Unit, CommandResult> {
        // With quick chip on and the card still present, the customer is asked to remove it;
        // otherwise a general completing message is shown.
        val prompt = if (hasQuickChipBehavior() && transaction.accessory.isCardPresent()) {
            LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
        } else {
            LocalizationPrompt.COMPLETING_TRANSACTION
        }
        // Display errors are wrapped as CommandResult.FailureResult to fit the return type,
        // although execute discards them.
        return PaymentOperationAwaiter.awaitPrompt(
            display = paymentTextDisplayerHelper,
            prompt = prompt,
            transaction = transaction
        )
            .mapError { CommandResult.FailureResult(it) }
    }

    private suspend fun processVoidTransaction(): CommonResult<out CommandResult, out CommandResult> {
        // processorLookup is nullable and is passed on unchanged.
        return processTransaction(
            paymentStep = processorLookup,
            category = fragmentContext.category,
        ) {
            displayTransactionStatus()
        }
    }

    /**
     * Shows the completed status with an empty argument array, then the idle screen even if the
     * status prompt failed.
     */
    private suspend fun displayTransactionStatus() {
        PaymentOperationAwaiter.awaitPromptWithStatus(
            paymentTextDisplayerHelper,
            LocalizationPrompt.COMPLETED_WITH_STATUS,
            transaction,
            arrayOf()
        )
            .ignoreResult("We always return success, so a disconnected reader does not interfere with the result")
        showIdleScreen()
    }
}
