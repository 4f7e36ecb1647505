package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Non-cancellable suspension: the caller waits until the lookup calls back, and a second callback
 * would throw.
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
