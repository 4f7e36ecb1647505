/*
 * Builds the printing subsystem once. It creates four string-keyed in-memory caches in the global
 * feature scope and hands them to a receipt fetcher, an accessory session and an event logger.
 * Those collaborators go into a single PrintingProcessor that starts from a default State. Each
 * createProcess call returns a new PrintingProcessImpl that uses the same processor and the same
 * cache instances. As a result, processor state and cached entries outlive each individual process
 * created by one PrintingFeature.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.memoryCache
import io.mpos.feature.FeatureTask
import io.mpos.shared.helper.Profiler
import io.mpos.shared.provider.AbstractProvider
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.transactionprovider.PrintingProcessListener
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.plus

internal class PrintingFeature(
    private val provider: AbstractProvider,
    private val processTracker: ProcessTracker,
    private val profiler: Profiler,
    private val mainScope: CoroutineScope
) : PrintingProcessFactory {
    /**
     * These caches are created once per feature instance, so every process from createProcess
     * reads and writes the same entries.
     */
    private val accessoryParamsCache = memoryCache<String, AccessoryParameters>("AccessoryParams-MemCache", io.mpos.featureScope)
    private val receiptLayoutCache = memoryCache<String, PrintLayout>("ReceiptLayout-MemCache", io.mpos.featureScope)
    private val receiptCache = memoryCache<String, Receipt>("Receipt-MemCache", io.mpos.featureScope)
    private val accessoryCache = memoryCache<String, Accessory>("Accessory-MemCache", io.mpos.featureScope)

    /**
     * The shared global scopes get a CoroutineName added, so coroutines started through these
     * scopes carry the feature name.
     */
    private val featureScope = io.mpos.featureScope + CoroutineName("PrintingFeature")
    private val gatewayScope = io.mpos.gatewayScope + CoroutineName("PrintingGateways")

    private val receiptPrinter: ReceiptPrinter =
        TransactionReceiptFetcher(provider, receiptLayoutCache, receiptCache)

    /**
     * This receives the same layout cache instance as the receipt fetcher and the event logger, so
     * an entry written through one of them is seen by the others.
     */
    private val accessoryConnector: AccessoryConnector = AccessorySession(
        provider, accessoryParamsCache, receiptLayoutCache, accessoryCache
    )

    private val busyStateUpdater: BusyStateUpdater =
        PrintingEventLogger(profiler, receiptLayoutCache, receiptCache, accessoryCache)

    private val printingTask = FeatureTask(featureScope, gatewayScope, "PrintingFeature")

    /**
     * This is the only processor for the feature; it starts with no process, not busy, Idle and an
     * empty queue, and every created process is driven through it.
     */
    private val processor = PrintingProcessor(
        State(),
        receiptPrinter,
        accessoryConnector,
        busyStateUpdater,
        featureScope,
        printingTask,
        profiler
    )

    /**
     * Every call builds a fresh process around the given listener; mainScope is passed to the
     * process here, not to the processor.
     */
    override fun createProcess(
        listener: PrintingProcessListener
    ) = PrintingProcessImpl(
        processTracker, processor, accessoryParamsCache, receiptLayoutCache, accessoryCache, receiptCache, listener, mainScope
    )
}
