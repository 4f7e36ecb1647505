/*
 * Passes on only those State values whose processId matches the owning process and drops all
 * others.
 */
package io.mpos.core.common.obfuscated

import kotlinx.coroutines.flow.FlowCollector

internal class ProcessStateCollector(
    private val collector: FlowCollector<State>,
    private val process: PrintingProcessImpl
) : FlowCollector<State> {

    override suspend fun emit(value: State) {
        if (value.processId == process.processId)
            collector.emit(value)
    }
}
