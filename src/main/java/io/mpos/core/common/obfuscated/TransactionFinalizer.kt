/*
 * Finalizes a transaction as one step of a payment workflow. It shows a completing prompt, then
 * asks the transaction processor to finalize, using a transaction lookup to recover when that
 * fails. It merges the returned transaction into the local one, then shows the final prompt with
 * the formatted amount and returns the accessory to idle. execute runs this sequence inside
 * awaitFirst with a context tied to the finalize profiler category. Each stage either continues or
 * returns a failure result that ends the step.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logDebug
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class TransactionFinalizer @JvmOverloads constructor(
    transaction: DefaultTransaction,
    workflow: AbstractPaymentWorkflow,
    private val transactionLookup: TransactionLookup?,
    callbacks: FragmentCallbacks?,
    private val paymentTextDisplayerHelper: PaymentAccessoryDisplay,
    profiler: Profiler,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : TransactionWorkflowStep(transaction, workflow, callbacks, profiler, scope) {

    private val tag = "TransactionFinalizer"

    /**
     * This context is built once at construction, so the listener and abortDeferred() result
     * captured here are reused by every execute call on this instance.
     */
    private val context = WorkflowFragmentContext("finalize transaction", scope, Profiler.Category.TRANSACTION_PROCESSING_FINALIZE, transaction, listener, abortDeferred(), profiler)

    /**
     * Without a lookup, or when recovery does not succeed, the original processor error is
     * returned and the recovery's own error is dropped.
     */
    private suspend fun recoverFromError(error: MposError): CommonResult<Transaction, MposError> {
        transactionLookup?.let {
            val recoveredTransaction = recoverFailedExecute(transaction, profiler, Profiler.Category.TRANSACTION_PROCESSING_FINALIZE_RECOVERY,
                    locale, it, error)
            if (recoveredTransaction is CommonResult.Success) {
                return recoveredTransaction
            }
        }
        return CommonResult.Error(error)
    }

    private suspend fun displayCompletingPrompt(): CommonResult<Unit, CommandResult> {
        // With the quick-chip behaviour and a card still present, the customer is asked to remove
        // the card while processing goes on; otherwise a generic completing message is shown.
        val prompt = if (hasQuickChipBehavior() && transaction.accessory.isCardPresent) LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING else LocalizationPrompt.COMPLETING_TRANSACTION
        val displayResult = PaymentOperationAwaiter.awaitPrompt(paymentTextDisplayerHelper, prompt, transaction)
        // A display failure becomes a FailureResult that execute returns at once, so the processor
        // is never called if this prompt fails.
        return when (displayResult) {
            is CommonResult.Success -> displayResult
            is CommonResult.Error -> CommonResult.Error(CommandResult.FailureResult(displayResult.error))
        }
    }

    /**
     * Any status other than APPROVED, ACCEPTED or DECLINED counts as pending.
     */
    private fun isStatusPending(it: Transaction) = (it.status != TransactionStatus.APPROVED && it.status != TransactionStatus.ACCEPTED && it.status != TransactionStatus.DECLINED)

    private suspend fun showAmountOnAccessory() {
        val amountAndCurrency = CurrencyWrapper(transaction.currency).formatAmountAndCurrency(transaction.amount)
        val showResultStatus = PaymentOperationAwaiter.awaitPromptWithStatus(paymentTextDisplayerHelper, workflow.finalPrompt, transaction, arrayOf(amountAndCurrency))
        // A failed final display is only logged, and the idle screen is still shown.
        logDebug(tag, "Ignoring $showResultStatus due to: Error during displaying result on accessory should not prevent tx to be finalized")
        showIdleScreen()
    }

    override fun execute() {
        awaitFirst(context) async@{
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            when (val promptResult = displayCompletingPrompt()) {
                is CommonResult.Success -> Unit
                is CommonResult.Error -> return@async promptResult
            }
            val finalizeResult = when (val processorResult = finalizeTransactionAwait(transactionProcessor, transaction, locale)) {
                is CommonResult.Success -> processorResult
                is CommonResult.Error -> recoverFromError(processorResult.error)
            }
            val finalizedTransaction = when (finalizeResult) {
                is CommonResult.Success -> finalizeResult.value
                is CommonResult.Error -> return@async CommandResult.factory.failedWith(finalizeResult.error)
            }
            // The merge happens before the pending check, so a rejected pending response still
            // leaves its data on the local transaction.
            transaction.mergeWithTransaction(finalizedTransaction)
            if (isStatusPending(finalizedTransaction)) {
                // we should never get pending transactions from a backend during finalize
                return@async CommandResult.factory.failed(ErrorType.SERVER_INVALID_RESPONSE)
            }
            showAmountOnAccessory()
            // The status is read from the merged local transaction: DECLINED maps to
            // CompletedResult, while APPROVED or ACCEPTED map to CancelledResult.
            return@async CommonResult.Success(if (transaction.status == TransactionStatus.DECLINED) {
                CommandResult.CompletedResult
            } else {
                CommandResult.CancelledResult
            })
        }
    }


}
