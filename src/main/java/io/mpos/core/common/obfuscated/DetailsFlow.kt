/*
 * Presents a State flow as a flow of nullable printing details. Each collection collects the
 * source once and routes every value through a DetailsCollector bound to the same process.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactionprovider.PrintingProcessDetails
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

@OptIn(InternalCoroutinesApi::class)
internal class DetailsFlow(
    private val flow: Flow<State>,
    private val process: PrintingProcessImpl
) : Flow<PrintingProcessDetails?> {

    override suspend fun collect(collector: FlowCollector<PrintingProcessDetails?>) {
        flow.collect(DetailsCollector(collector, process))
    }
}
