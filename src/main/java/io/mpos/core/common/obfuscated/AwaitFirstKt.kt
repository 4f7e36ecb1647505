/*
 * Runs one workflow step in a named child coroutine of the context's scope. The step's result is
 * timed by measureTransactionResult and handed to the workflow listener, if one is set. The
 * returned Job finishes when the step completes or the context's aborted signal completes,
 * whichever is first.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.selects.select

internal fun <T : CommandResult> awaitFirst(context: WorkflowFragmentContext, block: suspend () -> CommonResult<T, CommandResult>) = with(context) {
    (scope + CoroutineName(name)).launch {
        val deferred = async {
            coroutineContext.ensureActive()
            // The cast throws if the context's local transaction is not a Transaction.
            val result = measureTransactionResult<T>(profiler, name, category, localTransaction as Transaction) { block() }
            workflowListener?.let { dispatchResult(it, result) }
        }

        // Wait until either the block has finished or the workflow was aborted
        select<Unit> {
            deferred.onAwait { }
            aborted.onAwait { }
        }
        // select also returns on abort while the step is still running, so the step is cancelled
        // here and no late result is dispatched.
        if (!deferred.isCompleted) {
            deferred.cancel()
        }
    }
}
