/*
 * Runs one printing job against a shared PrintingProcessor and reports its progress to a listener.
 * Construction registers the process with the tracker. It then launches a pipeline in the given
 * scope that keeps only this processId's states, stops before Finished, turns each state into
 * details, drops nulls, and stores and reports the rest. startPrinting or startReceiptPrinting
 * stores inputs in the shared caches under processId and sends a request to the feature. When the
 * pipeline ends for any reason, finish reports completion, releases the tracker count and clears
 * all four cache entries.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.printer.PrinterAccessoryComponent
import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.cache.MemoryCache
import io.mpos.errors.MposError
import io.mpos.feature.currentState
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.transactionprovider.PrintingProcess
import io.mpos.transactionprovider.PrintingProcessDetails
import io.mpos.transactionprovider.PrintingProcessDetailsState
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails
import io.mpos.transactionprovider.PrintingProcessListener
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.runBlocking

internal class PrintingProcessImpl(
    private val tracker: ProcessTracker,
    private val feature: PrintingProcessor,
    private val accessoryParamsCache: MemoryCache<String, AccessoryParameters>,
    private val receiptLayoutCache: MemoryCache<String, PrintLayout>,
    private val accessoryCache: MemoryCache<String, Accessory>,
    private val receiptCache: MemoryCache<String, Receipt>,
    private val listener: PrintingProcessListener,
    scope: CoroutineScope
) : PrintingProcess {

    private val tag = this::class.java.simpleName

    /**
     * This random per-instance key is used by the caches, the state filter and the print and abort
     * requests to tell this process apart from others sharing the feature.
     */
    internal val processId = UUID.randomUUID().toString()

    /**
     * Holds the last details reported. It starts as INITIALIZED so onCompleted has a value even if
     * no state ever arrives.
     */
    private var details: PrintingProcessDetails =
        DefaultPrintingProcessDetails(PrintingProcessDetailsStateDetails.INITIALIZED)

    private var job: Job?

    init {
        // Paired with the decrement in finish, so the count stays raised while the pipeline runs.
        tracker.incrementNonCardProcessOngoing()

        // Follows only this process's states until the feature reports it finished
        job = ProcessStateFlow(feature.states, this)
            .takeWhile { it.status != BackendResult.Finished }
            .let { DetailsFlow(it, this) }
            .filterNotNull()
            .onEach { newDetails ->
                updateDetails(newDetails)
            }
            .onCompletion { finish() }
            .launchIn(scope)
    }

    /**
     * Runs from onCompletion, so it fires on a normal end, on an exception and on cancellation of
     * the scope. The listener receives whatever details were stored last.
     */
    private fun finish() {
        listener.onCompleted(this, details)
        tracker.decrementNonCardProcessOngoing()
        accessoryParamsCache.remove(processId)
        receiptLayoutCache.remove(processId)
        accessoryCache.remove(processId)
        receiptCache.remove(processId)

        job?.cancel()
        job = null
    }

    /**
     * The details are stored so that finish can hand the latest ones to onCompleted.
     */
    private fun updateDetails(details: PrintingProcessDetails) {
        this.details = details
        listener.onStatusChanged(this@PrintingProcessImpl, details)
    }

    /**
     * Localizes the error type's key into centered lines and passes them as arguments to the
     * FAILED printing prompt, so the information text embeds the error message.
     */
    internal fun buildErrorDetails(error: MposError): PrintingProcessDetails {
        val errorPrompt =
            LocalizationServer.getInstance().getCenteredLocalizationError(LocalizationPromptParameters.Builder(error.errorType.key).build())

        val prompt =
            LocalizationPromptParameters.Builder(ProcessStateMapper.getPrintingPrompt(PrintingProcessDetailsStateDetails.FAILED))
                .arguments(*errorPrompt).build()

        return DefaultPrintingProcessDetails(PrintingProcessDetailsStateDetails.FAILED).apply {
            setError(error)
            setState(PrintingProcessDetailsState.FAILED)
            setInformation(toInformation(prompt))
        }
    }

    /**
     * Returns null when the mapper has no prompt for this state. The pipeline's filterNotNull then
     * skips it, so no status change is reported and details keep their previous value.
     */
    internal fun buildStateDetails(details: PrintingProcessDetailsStateDetails): PrintingProcessDetails? {
        val prompt =
            ProcessStateMapper.getPrintingPrompt(details).takeIf { it != LocalizationPrompt.NONE }
                ?: return null

        return DefaultPrintingProcessDetails(details).apply {
            setState(ProcessStateMapper.getPrintingState(details))
            setInformation(toInformation(toParameters(prompt)))
        }
    }

    private fun toParameters(prompt: LocalizationPrompt): LocalizationPromptParameters =
        LocalizationPromptParameters.Builder(prompt).build()

    private fun toInformation(parameters: LocalizationPromptParameters): Array<String> =
        DetailsTextHelper.normalize(DetailsTextHelper.localize(parameters))

    /**
     * Maps each backend status to a fixed details state; for example, Loading gives
     * FETCHING_TRANSACTION and any Failed gives FAILED. takeWhile stops the pipeline before
     * Finished is mapped, so reaching that branch throws.
     */
    internal fun toStateDetails(status: BackendResult) = when (status) {
        BackendResult.Idle -> PrintingProcessDetailsStateDetails.INITIALIZED

        BackendResult.Loading -> PrintingProcessDetailsStateDetails.FETCHING_TRANSACTION

        BackendResult.Cancelled -> PrintingProcessDetailsStateDetails.CONNECTING_TO_PRINTER

        BackendResult.Pending -> PrintingProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER
        BackendResult.Completed -> PrintingProcessDetailsStateDetails.SENDING_TO_PRINTER

        BackendResult.Aborted -> PrintingProcessDetailsStateDetails.SENT_TO_PRINTER
        BackendResult.Initial2 -> PrintingProcessDetailsStateDetails.ABORTED
        is BackendResult.Failed -> PrintingProcessDetailsStateDetails.FAILED

        BackendResult.Finished -> throw IllegalStateException("No PrintingProcessDetailsStateDetails for Completed status")
    }

    /**
     * Both inputs are cached under processId before the request is sent, and finish removes them
     * again.
     */
    fun startPrinting(accessoryParameters: AccessoryParameters, layout: PrintLayout) {
        accessoryParamsCache.put(processId, accessoryParameters)
        receiptLayoutCache.put(processId, layout)
        feature.send(ProcessState.ProcessStateWithId.PrintReceiptLayout(processId))
    }

    fun startReceiptPrinting(
        accessoryParameters: AccessoryParameters,
        transactionId: String,
        receiptType: ReceiptCopyType,
        duplicate: Boolean
    ) {
        // Only the accessory parameters are cached here. The receipt is identified by the
        // transactionId, copy type and duplicate flag carried in the request itself.
        accessoryParamsCache.put(processId, accessoryParameters)
        feature.send(
            ProcessState.ProcessStateWithId.PrintTransactionReceipt(
                transactionId,
                processId,
                receiptType,
                duplicate
            )
        )
    }

    /**
     * Reads the feature's current state synchronously, blocking the calling thread. If this
     * process is the active one, its isAbortable flag decides. Otherwise the process counts as
     * abortable only while it is still waiting in the queue.
     */
    override fun canAbort(): Boolean = runBlocking { feature.currentState }
        .let {
            if (it.processId == processId)
                it.isAbortable
            else
                it.queue.firstOrNull { processStateData -> (processStateData as ProcessState.ProcessStateWithId).processId == processId } != null
        }

    /**
     * Null when nothing is cached under this processId, which includes any time after finish has
     * removed the entry.
     */
    override fun getAccessory(): Accessory? = accessoryCache.get(processId)

    override fun getPrinterAccessoryComponent(): PrinterAccessoryComponent? {
        // Also null when the accessory has no PRINTER component or that component is not a
        // PrinterAccessoryComponent.
        return getAccessory()?.getAccessoryComponent(AccessoryComponentType.PRINTER) as? PrinterAccessoryComponent
    }

    override fun getReceipt(): Receipt? = receiptCache.get(processId)


    // The state is queried again before sending the abort request
    override fun requestAbort() = canAbort().also {
        // The returned Boolean is the first check's result, while whether the Abort request is
        // sent depends on the second check.
        if (canAbort())
            feature.send(ProcessState.ProcessStateWithId.Abort(processId))
    }
}
