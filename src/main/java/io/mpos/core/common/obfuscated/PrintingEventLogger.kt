/*
 * Reports each busy-state change of a print process to the profiler as a printing event. It reads
 * the receipt, accessory and layout from memory caches under the same process identifier.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.cache.MemoryCache
import io.mpos.shared.helper.Profiler
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt

class PrintingEventLogger(private val profiler: Profiler,
                          private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>, private val receiptMemCache: MemoryCache<String, Receipt>,
                          private val accessoryMemCache: MemoryCache<String, Accessory>) : BusyStateUpdater {

    override suspend fun setProcessBusy(processIdentifier: String, isBusy: Boolean) {
        val receipt = receiptMemCache.getSafe(processIdentifier)
        // Accessory and layout must be cached under this identifier before the call; if getSafe
        // returns null for either, requireNotNull throws IllegalArgumentException.
        val accessoryType = requireNotNull(accessoryMemCache.getSafe(processIdentifier)).type
        val layout = requireNotNull(receiptLayoutMemCache.getSafe(processIdentifier))

        // A missing receipt is allowed, and the event then carries "NO_TRANSACTION" as its
        // identifier and "CUSTOM" as its receipt type.
        val metricsEvent = PrintingMetricsEvent(
                receipt?.identifier?.value ?: "NO_TRANSACTION",
                isBusy,
                receipt?.receiptType?.value ?: "CUSTOM",
                accessoryType,
                layout.description)

        profiler.event(Profiler.Category.PRINTING_EVENT, metricsEvent.toMetricsString())
    }
}
