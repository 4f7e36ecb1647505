/*
 * Runs print requests one at a time as a chain of suspend steps over shared state (processId,
 * isAbortable, isBusy, status, queue). A transaction receipt goes from fetchReceipt through
 * serverGateway, then connect, print and disconnect on the accessory; a layout request starts at
 * connect. While isBusy is true, new requests are appended to the queue and Abort goes to cancel.
 * At the end of each chain, processNextAction clears the busy flag and starts the head of the
 * queue. Failures go through handleFeatureError, which picks a recovery from the status held
 * before the failure.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.feature.BaseFeature
import io.mpos.feature.FeatureTask
import io.mpos.feature.currentState
import io.mpos.shared.helper.Profiler
import io.mpos.utils.exhaustive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PrintingProcessor (
    initialState: State,
    private val serverGateway: ReceiptPrinter,
    private val accessoryGateway: AccessoryConnector,
    private val statisticsGateway: BusyStateUpdater,
    featureScope: CoroutineScope,
    private val featureTask: FeatureTask,
    private val profiler: Profiler
) : BaseFeature<State, ProcessState>(
    initialState,
    featureScope,
    emptyList(),
    "PrintingFeature"
){
    /**
     * Pops the queue head and resets the state to idle before handling it. Resetting first makes
     * handleAction start the action instead of queueing it again. The filter drops every entry
     * equal to the head, so duplicates are removed together.
     */
    private suspend fun processNextAction() {
        val nextAction = currentState.queue.firstOrNull()
        updateState {
            copy(isAbortable = false,
                isBusy = false,
                status = BackendResult.Finished,
                queue = queue.filter { it != nextAction })
        }
        nextAction?.let {
            handleAction(it)
        } ?: run{
            // The profiler is persisted only when the queue is empty and no further action
            // follows.
            profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER)
        }
    }

    /**
     * An Abort for an id other than the running one only removes that id's entries from the queue,
     * and does nothing if none are queued. An Abort for the running id must arrive while
     * isAbortable is true; that holds during Loading and Cancelled, but not from print onward.
     */
    private suspend fun cancel(processId: String) {
        currentState.let { state ->
            if (state.processId != processId) {
                updateState { copy(
                    queue = queue.filter { it.processId != processId }) }
                return
            } else if (!state.isAbortable) {
                throw IllegalArgumentException("Printing can't be aborted at " + state.status)
            }
            // The running task is cancelled before the status changes, so its success or error
            // callbacks do not keep advancing the chain.
            featureTask.cancel()
            updateState { copy(status = BackendResult.Initial2) }
            // Checks the status captured before Initial2 was set: only an abort during
            // Cancelled (connecting) must also disconnect the accessory before moving on.
            if(state.status != BackendResult.Cancelled) {
                processNextAction()
                return
            }

            // The next action runs once the disconnect completes, whether it succeeds or fails.
            featureTask.runAsyncTask("Cancel connection") {
                accessoryGateway.disconnect()
            }.onSuccess {
                processNextAction()
            }.onError {
                processNextAction()
            }
        }
    }

    /**
     * Maps a failure to recovery using the status held before the failure; the state is set to
     * Failed with isBusy true, so queued requests keep queueing while recovery runs.
     */
    private suspend fun handleFeatureError(processId: String, error: PrintException) {
        // the status before the error decides how to recover
        val state = currentState.status
        updateState { copy(isBusy = true,
            status = BackendResult.Failed(error.error)) }

        // Failures while fetching or connecting go straight to the next queued action; failures
        // after connect (Completed) release the accessory first; any other prior status throws.
        when (state) {
            BackendResult.Cancelled,
            BackendResult.Loading -> {
                processNextAction()
            }
            BackendResult.Aborted,
            BackendResult.Idle,
            BackendResult.Initial2,
            BackendResult.Finished,
            is BackendResult.Failed -> {
                throw IllegalStateException("Unexpected exception: " + error + " while in State: " + state)
            }
            BackendResult.Pending,
            BackendResult.Completed -> {
                disconnect(processId)
            }
        }
    }

    /**
     * Retries on error with the attempt count going down. With the default of 5, there are up to
     * six calls to accessoryGateway.cancel, 50 ms apart. If the sixth call fails at attempt 0, the
     * method throws. On success it moves to the next queued action.
     */
    private suspend fun disconnect(
        processId: String,
        attempt: Int = 5
    ) {
        featureTask.runAsyncTask("Disconnect") {
            accessoryGateway.cancel(processId)
        }.onSuccess {
            processNextAction()
        }.onError { error ->
            if (attempt > 0) {
                delay(50L)
                disconnect(
                    processId,
                    attempt - 1
                )
            } else {
                throw IllegalStateException("Unexpected exception: " + error + " while disconnecting from accessory")
            }

        }
    }

    /**
     * Marks the process as busy and abortable with status Cancelled, which cancel and
     * handleFeatureError treat as the connecting phase. On success it goes straight to print.
     */
    private suspend fun connect(processId: String) {
        updateState {
            copy(
                processId = processId,
                isAbortable = true,
                isBusy = true,
                status = BackendResult.Cancelled
            )
        }

        featureTask.runAsyncTask("Connect") {
            accessoryGateway.connect(processId)
        }.onSuccess {
            print(processId)
        }.onError { error ->
            handleFeatureError(processId, error as PrintException)
        }

    }

    /**
     * Clears isAbortable before the accessory call, so an Abort during printing throws in cancel.
     */
    private suspend fun print(processId: String) {
        updateState {
            copy(
                isAbortable = false,
                status = BackendResult.Completed
            )
        }

        featureTask.runAsyncTask("Print") {
            accessoryGateway.complete(processId)
        }.onSuccess {
            // The process is flagged busy in statisticsGateway after a successful print and not
            // busy after a failed one.
            statisticsGateway.setProcessBusy(
                processId,
                true
            )

            // Status Aborted marks the post-print disconnect; if that disconnect's retries run
            // out, it throws rather than passing through handleFeatureError.
            updateState {
                copy(
                    isBusy = true,
                    status = BackendResult.Aborted
                )
            }
            disconnect(processId)

        }.onError { error ->
            statisticsGateway.setProcessBusy(
                processId,
                false
            )
            handleFeatureError(processId, error as PrintException)
        }
    }

    /**
     * Starts a transaction receipt with status Loading. A failure here reaches handleFeatureError
     * in the Loading branch, which skips the accessory disconnect.
     */
    private suspend fun fetchReceipt(action: ProcessState.ProcessStateWithId.PrintTransactionReceipt) {

        updateState {
            copy(
                processId = action.processId,
                isAbortable = true,
                isBusy = true,
                status = BackendResult.Loading
            )
        }

        featureTask.runAsyncTask("Fetch Backend Receipt") {
            serverGateway.printReceipt(action.transactionId, action.receiptType, action.processId, action.isDuplicate)
        }.onSuccess {
            connect(action.processId)
        }.onError { error ->
            handleFeatureError(action.processId, error as PrintException)
        }

    }

    /**
     * Entry point for every action, including those popped from the queue by processNextAction.
     */
    override suspend fun handleAction(action: ProcessState) {
        // While a chain is running, print requests are only queued. They start later, in arrival
        // order, from processNextAction.
        if (currentState.isBusy) {
            when (action) {
                is ProcessState.ProcessStateWithId.Abort -> {
                    cancel(action.processId)
                }
                ProcessState.ProcessStateWithoutId.Idle -> {
                    TODO()
                }
                is ProcessState.ProcessStateWithId.PrintReceiptLayout -> {
                    updateState {
                        copy(queue = queue + action)
                    }
                }
                is ProcessState.ProcessStateWithId.PrintTransactionReceipt -> {
                    updateState {
                        copy(queue = queue + action)
                    }
                }
            }
        } else {
            when(action) {
                is ProcessState.ProcessStateWithId.Abort -> {
                    // With no chain running, there is nothing for an Abort to cancel, so it
                    // throws.
                    throw IllegalStateException("Nothing to abort")
                }
                ProcessState.ProcessStateWithoutId.Idle -> {
                    //NoOp
                }
                is ProcessState.ProcessStateWithId.PrintReceiptLayout -> {
                    // Layout printing has no backend fetch step and starts directly at the
                    // accessory connection.
                    connect(action.processId)
                }
                is ProcessState.ProcessStateWithId.PrintTransactionReceipt -> {
                    fetchReceipt(action)
                }
            }.exhaustive

        }

    }

    /**
     * Wraps the MposError that handleFeatureError places into Failed; errors in the connect,
     * print and fetch paths are cast to this type.
     */
    class PrintException(
        val error: MposError
    ) : FeatureTask.FeatureException()

    companion object

}
