/*
 * Aborts a transaction without any display output. execute runs inside abortTask and marks the
 * transaction as awaiting completion. It then calls processTransaction with an empty follow-up, so
 * nothing is shown once processing ends.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class HeadlessTransactionAborter @JvmOverloads constructor(
    transaction: DefaultTransaction,
    workflow: AbstractPaymentWorkflow,
    callbacks: FragmentCallbacks?,
    profiler: Profiler,
    private val transactionLookup: TransactionLookup?,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : TransactionWorkflowStep(transaction, workflow, callbacks, profiler, scope) {

    /**
     * Profiled under the headless abort category, which performAbort also passes on to
     * processTransaction.
     */
    private val abortTask = WorkflowFragmentContext(
        "abort transaction headless",
        scope,
        Profiler.Category.TRANSACTION_PROCESSING_ABORT_HEADLESS,
        transaction,
        callbacks,
        abortDeferred(),
        profiler
    )

    override fun execute() {
        awaitFirst(abortTask) {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            performAbort()
        }
    }

    private suspend fun performAbort() =
        processTransaction(transactionLookup, abortTask.category) { }

}
