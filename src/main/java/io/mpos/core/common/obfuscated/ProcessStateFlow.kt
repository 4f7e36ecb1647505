/*
 * Narrows a shared State flow to one process. Delegation supplies the Flow members, while collect
 * is overridden so every collector receives values through a ProcessStateCollector filter.
 */
package io.mpos.core.common.obfuscated

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@OptIn(InternalCoroutinesApi::class)
internal class ProcessStateFlow(
    private val flow: Flow<State>,
    private val process: PrintingProcessImpl
) : Flow<State> by flow {
    override suspend fun collect(collector: FlowCollector<State>) {
        flow.collect(ProcessStateCollector(collector, process))
    }
}
