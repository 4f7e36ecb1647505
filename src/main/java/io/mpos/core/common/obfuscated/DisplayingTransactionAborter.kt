/*
 * Aborts a transaction while keeping the customer informed on the accessory display. execute runs
 * its block inside abortTask. The block marks the transaction as awaiting completion and shows the
 * aborting prompt. It then hands the transaction to processTransaction with
 * displayTransactionStatus as the follow-up, which shows the completed status and returns the
 * display to idle.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * The Unconfined default runs the step on the calling thread until its first suspension.
 */
internal class DisplayingTransactionAborter @JvmOverloads constructor(
    transaction: DefaultTransaction,
    workflow: AbstractPaymentWorkflow,
    callbacks: FragmentCallbacks?,
    private val paymentTextDisplayerHelper: PaymentAccessoryDisplay,
    profiler: Profiler,
    private val transactionLookup: TransactionLookup?,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : TransactionWorkflowStep(transaction, workflow, callbacks, profiler, scope) {

    /**
     * Built once at construction; its category is also passed to processTransaction, so both are
     * profiled as one abort.
     */
    private val abortTask = WorkflowFragmentContext(
        "abort transaction",
        scope,
        Profiler.Category.TRANSACTION_PROCESSING_ABORT,
        transaction,
        callbacks,
        abortDeferred(),
        profiler
    )

    override fun execute() {
        awaitFirst(abortTask) {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            abortWithPrompt()
            performAbortAndDisplay()
        }
    }

    private suspend fun abortWithPrompt() {
        val result = PaymentOperationAwaiter.awaitPrompt(
            paymentTextDisplayerHelper,
            LocalizationPrompt.TRANSACTION_ABORTING,
            transaction
        )
        // The abort goes on whatever the prompt returns, so voiding still happens after display
        // errors.
        val message = "Ignoring $result due to: Ignore errors, voiding still has to be done"
    }

    private suspend fun performAbortAndDisplay() =
        processTransaction(transactionLookup, abortTask.category, ::displayTransactionStatus)

    private suspend fun displayTransactionStatus() {
        val result = PaymentOperationAwaiter.awaitPromptWithStatus(
            paymentTextDisplayerHelper,
            LocalizationPrompt.COMPLETED_WITH_STATUS,
            transaction,
            arrayOf<String>()
        )
        // The status prompt result is not checked, so a disconnected reader cannot change the
        // transaction outcome.
        val message =
            "Ignoring $result due to: We always return success, so a disconnected reader does not interfere with the result"
        // Runs after the status prompt, leaving the display idle once the abort has finished.
        showIdleScreen()
    }
}
