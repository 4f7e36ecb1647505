/*
 * Adapts a downstream collector of printing details so it can collect State values, converting
 * each one through the owning process before passing it on.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactionprovider.PrintingProcessDetails
import kotlinx.coroutines.flow.FlowCollector

internal class DetailsCollector(
    private val collector: FlowCollector<PrintingProcessDetails?>,
    private val process: PrintingProcessImpl
) : FlowCollector<State> {

    /**
     * A Failed status becomes error details; any other status may yield null when its prompt is
     * NONE.
     */
    override suspend fun emit(value: State) {
        collector.emit(
            when (value.status) {
                is BackendResult.Failed -> process.buildErrorDetails(value.status.getMposError())
                else -> process.buildStateDetails(process.toStateDetails(value.status))
            }
        )
    }
}
