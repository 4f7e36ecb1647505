/*
 * Wraps the callback-based force-void service in a suspending call that returns a CommonResult.
 */
@file:JvmName("ForceVoidTransactionServiceKt")

package io.mpos.shared.network.services

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatusDetailsCodes

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until start calls the listener; a rejected status resumes at once with an error,
 * without any network call.
 */
suspend fun ForceVoidTransactionService.sendForceVoid(transactionId: String, statusDetailsCode: TransactionStatusDetailsCodes): CommonResult<out Transaction, out MposError> = suspendCancellableCoroutine { cont ->
    this.start(
        transactionId = transactionId,
        status = statusDetailsCode,
        listener = object : ForceVoidTransactionSuccessFailureListener {
            override fun onFailure(error: MposError) {
                // Failures, from validation or HTTP, become CommonResult.Error, so no exception is
                // thrown to the caller.
                cont.resume(CommonResult.Error(error), null)
            }

            override fun onSuccess(t: Transaction) {
                cont.resume(CommonResult.Success(t), null)
            }
        })
    }
