package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import kotlin.Unit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * Values shared by a workflow fragment: its name, coroutine scope, profiler category, the local
 * transaction, an optional workflow listener, the abort signal and the profiler.
 */
internal data class WorkflowFragmentContext(
    val name: String,
    val scope: CoroutineScope,
    val category: Profiler.Category,
    val localTransaction: DefaultTransaction,
    val workflowListener: FragmentCallbacks?,
    val aborted: CompletableDeferred<Unit>,
    val profiler: Profiler,
)
