/*
 * Turns callback-based transaction operations into suspend functions that return CommonResult, so
 * callers can run them in sequence. Each wrapper suspends the coroutine and starts the underlying
 * call with an anonymous listener. It then resumes with Success or Error from whichever callback
 * fires. recoverFailedTransaction wraps lookupTransaction in measureResult for profiling and
 * logging, then reports the queried status through the caller's log function. Only monitor can be
 * cancelled. On cancellation it calls onCreated with the transaction identifier.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.transactions.Transaction
import io.mpos.transactions.account.AccountParameters
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Used after a failed call to query the transaction by its identifier so the flow can go on. A
 * successful lookup is rewrapped after its status is logged, and an Error result is returned as it
 * is.
 */
suspend fun TransactionLookup.recoverFailedTransaction(profiler: Profiler, transaction: Transaction, profilerCategory: Profiler.Category,
                                                     locale: Locale, log: (message: String) -> Unit): CommonResult<Transaction, MposError> {
    // measureResult receives the profiler, its category, a description, builders for the success
    // and error messages, and the lookup block, which runs with this TransactionLookup as its
    // receiver.
    val lookupAttempt = measureResult(
            profiler, profilerCategory,
            "trying to recover from failed call, now querying transaction to continue",
            { SuccessLogMessage.successMessage(it) },
            { ErrorLogMessage.errorMessage(it) },
            { lookupTransaction(this, transaction.identifier, locale) }
    )
    return when (lookupAttempt) {
        is CommonResult.Success -> {
            val queriedTransaction = lookupAttempt.value
            log("lookup success; transaction status: ${queriedTransaction.status}")
            CommonResult.Success(queriedTransaction)
        }
        is CommonResult.Error -> {
            log("lookup failed")
            lookupAttempt
        }
    }
}

suspend fun TransactionCallback2.monitor(transaction: Transaction, log: (message: String) -> Unit): CommonResult<Transaction, MposError> {
    // The cancellable variant is used so that cancelling the caller's coroutine runs the handler
    // registered below instead of leaving it suspended.
    return suspendCancellableCoroutine { continuation ->
        onCreatedWith(transaction.identifier, object : TransactionResultListener2 {
            override fun onSuccess(monitoredTransaction: Transaction) {
                log("monitoring successful")
                continuation.resume(CommonResult.Success(value = monitoredTransaction))
            }

            override fun onFailure(error: MposError) {
                log("monitoring failed")
                continuation.resume(CommonResult.Error(error = error))
            }
        })
        continuation.invokeOnCancellation {
            onCreated(transaction.identifier)
        }
    }
}

suspend fun OnlineTransactionProcessor.executeAndAwait(transaction: Transaction, accountParameters: AccountParameters,
                                                       locale: Locale): CommonResult<Transaction, MposError> {
    // suspendCoroutine cannot be cancelled, so the caller stays suspended until one listener
    // callback fires. Resuming the same continuation a second time throws IllegalStateException.
    return suspendCoroutine { continuation ->
        executeTransaction(transaction, accountParameters, locale, object : TransactionStatusListener{
            override fun onSuccess(executedTransaction: Transaction) {
                continuation.resume(CommonResult.Success(value = executedTransaction))
            }

            // The transaction passed to onFailure is dropped, so only the error reaches the
            // caller.
            override fun onFailure(executedTransaction: Transaction, error: MposError) {
                continuation.resume(CommonResult.Error(error = error))
            }
        })
    }
}

/**
 * Bridges the call the same way as executeAndAwait, but starts registerAndExecuteTransaction.
 */
suspend fun OnlineTransactionProcessor.registerAndExecuteAndAwait(transaction: Transaction, accountParameters: AccountParameters,
                                                                  locale: Locale): CommonResult<Transaction, MposError> {
    return suspendCoroutine { continuation ->
        registerAndExecuteTransaction(transaction, accountParameters, locale, object : TransactionStatusListener{
            override fun onSuccess(executedTransaction: Transaction) {
                continuation.resume(CommonResult.Success(value = executedTransaction))
            }

            override fun onFailure(executedTransaction: Transaction, error: MposError) {
                continuation.resume(CommonResult.Error(error = error))
            }
        })
    }
}

/**
 * The continuation is typed explicitly as k, which fixes the inferred return type to
 * CommonResult<Transaction, MposError>. onError resumes with Error and onTransaction resumes with
 * Success.
 */
internal suspend fun lookupTransaction(transactionLookup: TransactionLookup, transactionId: String, locale: Locale) = suspendCoroutine { k: Continuation<CommonResult<Transaction, MposError>> ->
    transactionLookup.lookup(transactionId, locale, object : TransactionResultListener {
        override fun onError(error: MposError) {
            k.resume(CommonResult.Error(error))
        }

        override fun onTransaction(lookupSuccessTransaction: Transaction) {
            k.resume(CommonResult.Success(lookupSuccessTransaction))
        }
    })
}
