package io.mpos.core.common.obfuscated

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps the feature's shared state flow so each collection sees only this process's states.
 */
internal class ProcessStateFlow(
    private val flow: Flow<ProcessStateData>,
    private val process: PrintingProcessImpl
) : Flow<ProcessStateData> by flow {
    override suspend fun collect(collector: FlowCollector<ProcessStateData>) {
        // Filtering happens per emission, so states of other processes are dropped silently.
        flow.collect(ProcessStateCollector(collector, process))
    }
}
