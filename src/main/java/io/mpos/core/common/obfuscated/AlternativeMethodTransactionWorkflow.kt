/*
 * Runs an alternative-method payment after account parameters arrive. A coroutine executes the
 * transaction online, registering it first unless it was already looked up. Inconclusive failures
 * are recovered through a lookup, and a PENDING result waits on the completion monitor. The
 * outcome is merged into the shared transaction and reported to the listener. Abort is accepted
 * only while monitoring is on: it cancels the workflow job, whose cancellation handler voids the
 * transaction and records abortResult. The abort coroutine then reads abortResult, so the two
 * coroutines share monitoringState and abortResult.
 */
package io.mpos.core.common.obfuscated

import com.squareup.otto.Bus
import io.mpos.accessories.displayupdate.DisplayUpdateType
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logDebug
import io.mpos.provider.listener.TransactionListener
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.displayupdate.DefaultDisplayUpdateSupport
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus.ABORTED
import io.mpos.transactions.TransactionStatus.APPROVED
import io.mpos.transactions.TransactionStatus.DECLINED
import io.mpos.transactions.TransactionStatus.ERROR
import io.mpos.transactions.TransactionStatus.INCONCLUSIVE
import io.mpos.transactions.TransactionStatus.PENDING
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.account.AccountParameters
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.selects.select

/**
 * Implements AccountParametersWorkflow. setAccountParameters starts the work, and abort or
 * canBeAborted act on the job it stores.
 */
internal class AlternativeMethodTransactionWorkflow @JvmOverloads constructor(
    private val transaction: DefaultTransaction,
    private val profiler: Profiler,
    private val transactionProcessor: OnlineTransactionProcessor,
    private val transactionCompletionMonitor: TransactionCallback2,
    private val localizationServer: LocalizationServer,
    private val bus: Bus,
    private var locale: Locale,
    private var listener: TransactionListener,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined),
) : AccountParametersWorkflow {

    companion object {
        private const val TAG = "DefaultAlternativeMethodTransactionWorkflow"
        private fun log(message: String) {
            logDebug(TAG, message)
        }
    }

    /**
     * One lookup instance serves both failure recovery and the VoidTransactionRunner used on
     * abort.
     */
    private val transactionLookup = TransactionLookup(transactionProcessor)

    /**
     * Set to true when completion monitoring starts and back to false only when monitoring
     * succeeds or a new workflow starts. Abort and canBeAborted both require it to be true.
     */
    private var monitoringState = MutableStateFlow(false)
    /**
     * Starts as a not-abortable error and is overwritten only by the cancellation handler, when
     * the void is pending or fails. If the void completes, it keeps this default, so the abort
     * listener gets a failure.
     */
    private var abortResult: CommonResult<Unit, MposError> =
        CommonResult.Error(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))

    /**
     * Both scopes share the parent scope and differ only by coroutine name, so abort work runs
     * outside the cancelled workflow job.
     */
    private val executionScope = scope + CoroutineName("alternative method workflow")
    private val abortScope = scope + CoroutineName("abort alternative method workflow")

    private var workflowJob: Job? = null

    // region Transaction recovery / result handling

    private suspend fun recoverWithLookup(
        lookup: TransactionLookup,
        executed: Transaction,
        error: MposError,
        category: Profiler.Category,
    ): CommonResult<Transaction, MposError> {
        // The transaction is marked INCONCLUSIVE with the error before the lookup, so it still
        // carries that state if the lookup fails.
        transaction.setStatus(INCONCLUSIVE)
        transaction.setError(error)
        return lookup.recoverFailedTransaction(profiler, executed, category, locale) { log(it) }
    }

    private suspend fun recoverAfterFailure(
        error: MposError,
    ): CommonResult<Transaction, MposError> {
        log("start lookup for execute")
        // Errors that are not inconclusive skip the lookup and are returned unchanged.
        if (!ErrorStatusMapper.isInconclusive(error)) return CommonResult.Error(error)

        return when (val result = recoverWithLookup(transactionLookup, transaction, error, Profiler.Category.TRANSACTION_PROCESSING_EXECUTE_RECOVERY)) {
            is CommonResult.Success -> CommonResult.Success(result.value)
            is CommonResult.Error -> result
        }
    }

    private suspend fun awaitFinalStatus(
        executed: Transaction,
    ): CommonResult<Transaction, MposError> {
        // Any status other than PENDING is treated as final, so monitoring happens only for
        // PENDING results.
        if (executed.status != PENDING) {
            return CommonResult.Success(executed)
        }

        return when (val result = monitorExecution()) {
            is CommonResult.Success -> CommonResult.Success(result.value)
            is CommonResult.Error -> result
        }
    }

    private suspend fun executeWithAccountParameters(
        accountParameters: AccountParameters,
    ): CommonResult<Transaction, MposError> =
        measureExecution {
            // An already looked-up transaction is only executed. Otherwise it is registered first.
            if (transaction.isTransactionLookedUp) {
                transactionProcessor.executeAndAwait(transaction, accountParameters, locale)
            } else {
                transactionProcessor.registerAndExecuteAndAwait(transaction, accountParameters, locale)
            }
        }

    private suspend fun monitorExecution(): CommonResult<Transaction, MposError> {
        // The flag goes up before the state change, so abort becomes possible from the moment
        // monitoring starts.
        monitoringState.value = true
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        log("start monitoring")
        return when (val result = transactionCompletionMonitor.monitor(transaction) { log(it) }) {
            is CommonResult.Success -> {
                // On a monitoring error the flag stays true.
                monitoringState.value = false
                CommonResult.Success(result.value)
            }
            is CommonResult.Error -> result
        }
    }

    private suspend fun measureExecution(block: suspend () -> CommonResult<Transaction, MposError>): CommonResult<Transaction, MposError> =
        measureResult(
            profiler = profiler,
            category = Profiler.Category.TRANSACTION_PROCESSING_EXECUTE,
            startMessage = "starting transaction execution",
            endSuccessMessage = { "transaction execution, transaction identifier '${it.identifier}'" },
            endErrorMessage = { it.toString() },
            operation = { block() }
        )

    // Cancels the job; true if it finished before monitoring was switched off, false otherwise.
    private suspend fun awaitAbortResult(job: Job): Boolean {
        // Cancellation makes the job run its NonCancellable void handler before it completes.
        // Meanwhile the flag stays true, because monitorExecution never reaches its reset, so
        // onJoin wins and the result is true. If monitoring returned successfully first and set
        // the flag to false, the first clause completes and the result is false.
        job.cancel()
        val monitoring = abortScope.async { monitoringState.first { it == false } }
        val result = select<Boolean> {
            monitoring.onAwait { false }
            job.onJoin { true }
        }
        // The waiter is cancelled so it does not linger in abortScope once select has a winner.
        monitoring.cancel()
        return result
    }

    // endregion

    // region Job management

    private fun launchInExecutionScope(block: suspend () -> Unit): Job = executionScope.launch {
        // Wraps the workflow so any cancellation, normally triggered by abort, leads into the void
        // sequence.
        log("started")
        try {
            block()
        } catch (e: CancellationException) {
            log("cancelled with status: ${transaction.status}")
            // NonCancellable lets the suspending void run even though this coroutine has already
            // been cancelled.
            withContext(NonCancellable) {
                when (val voidResult = voidTransaction()) {
                    is VoidResult.Pending -> {
                        // A pending void counts as a successful abort, and the transaction ends as
                        // aborted.
                        abortResult = CommonResult.Success(Unit)
                        completeAbort()
                    }

                    is VoidResult.Completed -> {
                        // A completed void is reported to the listener as an approval, and
                        // abortResult keeps its default error.
                        transaction.propagateStateChange(TransactionState.ENDED)
                        listener.onTransactionApproved(transaction)
                    }

                    is VoidResult.Failed -> {
                        // The error is stored first so the waiting abort coroutine reports it
                        // after the job joins.
                        abortResult = CommonResult.Error(voidResult.error)
                        abortFailed(voidResult.error)
                    }
                }
            }
        }
    }

    private fun completeAbort() {
        transaction.propagateStateChange(TransactionState.ENDED)
        listener.onTransactionAborted(transaction)
    }

    private fun abortFailed(error: MposError) {
        // Only inconclusive errors switch the status to INCONCLUSIVE. Otherwise the ABORTED status
        // set in voidTransaction remains.
        if (ErrorStatusMapper.isInconclusive(error)) {
            transaction.setStatus(INCONCLUSIVE)
            transaction.setError(error)
        }
        transaction.propagateStateChange(TransactionState.ENDED)
        listener.onTransactionAbortFailure(transaction, error)
    }

    private fun failTransaction(error: MposError) {
        transaction.propagateStateChange(TransactionState.ENDED)
        // The status becomes INCONCLUSIVE only for inconclusive errors, but the error is attached
        // in every case.
        if (ErrorStatusMapper.isInconclusive(error)) {
            transaction.setStatus(INCONCLUSIVE)
        }
        transaction.setError(error)
        listener.onTransactionFailure(transaction, error)
    }

    private fun notifyListener(listener: TransactionListener) {
        // The final status picks the callback. Statuses other than ERROR, APPROVED or DECLINED,
        // such as PENDING or INCONCLUSIVE, are reported as an internal inconsistency.
        when (transaction.status) {
            ERROR -> listener.onTransactionFailure(transaction, transaction.error)
            APPROVED -> listener.onTransactionApproved(transaction)
            DECLINED -> listener.onTransactionDeclined(transaction)
            else -> listener.onTransactionFailure(
                transaction,
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Unexpected transaction state at this point",
                ),
            )
        }
    }

    // endregion

    // region Void on abort

    private suspend fun voidTransaction(): VoidResult {
        // The accessory shows the aborting prompt before any void network call.
        showAbortingPrompt()

        // Status and details code are set to merchant-aborted before the void runs. abortFailed
        // may later replace the status with INCONCLUSIVE.
        transaction.setStatus(ABORTED)
        transaction.statusDetails.code = TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED

        log("start void")
        return VoidTransactionRunner(
            transactionProcessor,
            transaction,
            locale,
            profiler,
            transactionLookup,
            Profiler.Category.TRANSACTION_PROCESSING_VOID,
        ).execute()
    }

    private fun showAbortingPrompt() {
        val centeredLocalizationArray =
            localizationServer.getCenteredLocalizationArray(
                LocalizationPromptParameters.Builder(
                    LocalizationPrompt.TRANSACTION_ABORTING,
                )
                    .locale(locale)
                    .build(),
            )
        // The localized lines are posted on the bus as a plain text display update.
        bus.post(
            AccessoryDisplayedTextUpdateBusEvent(
                centeredLocalizationArray,
                DisplayUpdateType.TEXT,
                DefaultDisplayUpdateSupport(null),
            ),
        )
    }

    // endregion

    // region AccountParametersWorkflow

    override fun setAccountParameters(accountParameters: AccountParameters) {
        // The job is stored so abort and canBeAborted can find it.
        workflowJob = launchInExecutionScope {
            // The flag is reset at the start, so a previous run's monitoring state cannot make
            // this run look abortable before it reaches monitoring.
            monitoringState.value = false
            transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)

            val result = executeWithAccountParameters(accountParameters)

            // Only failed executions go through recovery. Successes pass straight on.
            when (val recovered = if (result is CommonResult.Error) recoverAfterFailure(result.error) else result) {
                is CommonResult.Success -> {
                    // The execute or recovery result is merged before checking for PENDING. The
                    // monitored result is merged again afterwards.
                    transaction.mergeWithTransaction(recovered.value)
                    when (val result = awaitFinalStatus(transaction)) {
                        is CommonResult.Success -> {
                            transaction.mergeWithTransaction(result.value)
                            transaction.propagateStateChange(TransactionState.ENDED)
                            notifyListener(listener)
                        }
                        is CommonResult.Error -> failTransaction(result.error)
                    }
                }
                is CommonResult.Error -> failTransaction(recovered.error)
            }
        }
    }

    /**
     * An accessory disconnect triggers no abort handling in this workflow.
     */
    override fun abortAsResultOfAccessoryDisconnect() {}

    override fun abort(abortListener: AbortListener) {
        log("requested abort")
        val job = workflowJob
        // Abort proceeds only if a job exists, has not completed and is currently monitoring. In
        // any other case the listener immediately gets a not-abortable failure.
        if (job != null && !job.isCompleted && monitoringState.value) {
            // The job reference is cleared so a repeated abort call falls into the not-abortable
            // branch.
            workflowJob = null
            abortScope.launch {
                // True means the job finished through cancellation, so abortResult now holds the
                // void outcome.
                val aborted = awaitAbortResult(job)
                if (aborted) {
                    log("abort result: $abortResult")
                    when (val result = abortResult) {
                        is CommonResult.Success -> abortListener.success()
                        is CommonResult.Error -> abortListener.failure(result.error)
                    }
                } else {
                    log("not abortable")
                    abortListener.failure(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
                }
            }
        } else {
            log("no active job to abort")
            abortListener.failure(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
        }
    }

    /**
     * Mirrors the abort preconditions using isActive, which is false once the job has completed or
     * been cancelled.
     */
    override fun canBeAborted(): Boolean = monitoringState.value && workflowJob?.isActive ?: false

    // endregion
}
