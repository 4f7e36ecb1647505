/*
 * Wraps three callback-based TransactionProcessor operations (execute, finalize and void) as
 * suspending functions that return CommonResult. Each function first checks for cancellation, then
 * suspends until the processor calls its listener. It resumes with Success holding the listener's
 * transaction, or with Error holding the MposError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.transactions.Transaction
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.ensureActive

suspend fun executeTransactionAwait(
    processor: TransactionProcessor,
    transaction: Transaction,
    language: Locale,
): CommonResult<Transaction, MposError> {
    // ensureActive throws CancellationException if the calling coroutine is already cancelled, so
    // the processor is never asked to execute for a cancelled caller.
    coroutineContext.ensureActive()
    // The coroutine stays suspended until one of the listener methods resumes it; suspendCoroutine
    // does not react to cancellation while it waits.
    return suspendCoroutine { cont ->
        processor.executeTransaction(
            transaction,
            language,
            object : TransactionStatusListener {
                override fun onSuccess(executedTransaction: Transaction) {
                    cont.resume(CommonResult.Success(executedTransaction))
                }

                override fun onFailure(backendTransaction: Transaction, error: MposError) {
                    // The backend transaction passed to onFailure is dropped; the caller gets only
                    // the error.
                    cont.resume(CommonResult.Error(error))
                }
            },
        )
    }
}

suspend fun finalizeTransactionAwait(
    processor: TransactionProcessor,
    transaction: Transaction,
    language: Locale,
): CommonResult<Transaction, MposError> {
    coroutineContext.ensureActive()
    return suspendCoroutine { cont ->
        processor.finalizeTransaction(
            transaction,
            language,
            object : TransactionUpdateListener {
                override fun onSuccess(transaction: Transaction) {
                    cont.resume(CommonResult.Success(transaction))
                }

                override fun onFailure(finalizeFailedTransaction: Transaction, finalizeError: MposError) {
                    // The transaction passed here is dropped; the caller gets only finalizeError.
                    cont.resume(CommonResult.Error(finalizeError))
                }
            },
        )
    }
}

suspend fun voidTransactionAwait(
    processor: TransactionProcessor,
    transaction: Transaction,
    language: Locale,
): CommonResult<Transaction, MposError> {
    coroutineContext.ensureActive()
    return suspendCoroutine { cont ->
        processor.voidTransaction(
            transaction,
            language,
            object : TransactionListener2 {
                override fun success(transaction: Transaction) {
                    cont.resume(CommonResult.Success(transaction))
                }

                override fun failure(voidFailedTransaction: Transaction, error: MposError) {
                    // voidFailedTransaction is dropped; only the error is returned.
                    cont.resume(CommonResult.Error(error))
                }
            },
        )
    }
}
