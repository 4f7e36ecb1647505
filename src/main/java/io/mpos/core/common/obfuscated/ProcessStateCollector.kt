package io.mpos.core.common.obfuscated

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards a state only when its processId matches the owning process; others are ignored.
 */
internal class ProcessStateCollector(
    private val collector: FlowCollector<ProcessStateData>,
    private val process: PrintingProcessImpl
) : FlowCollector<ProcessStateData> {

    override suspend fun emit(value: ProcessStateData) {
        if (value.processId == process.processId)
            collector.emit(value)
    }
}
