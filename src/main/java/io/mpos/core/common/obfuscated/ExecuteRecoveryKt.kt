package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatus
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Handles a failed execute. If [initialError] can be recovered from, the transaction is set to
 * [TransactionStatus.INCONCLUSIVE] and looked up by its identifier, and the result of that
 * lookup is returned. Otherwise [initialError] is returned as [CommonResult.Error].
 */
suspend fun recoverFailedExecute(
    transaction: DefaultTransaction,
    profiler: Profiler,
    profilerCategory: Profiler.Category,
    language: Locale,
    processor: TransactionLookup,
    initialError: MposError,
): CommonResult<Transaction, MposError> {
    // Throws if the caller was cancelled, so no recovery lookup starts for an abandoned workflow.
    coroutineContext.ensureActive()
    // A non-recoverable error is returned as is, leaving the transaction status untouched.
    if (!ErrorStatusMapper.isRecoverable(initialError)) {
        return CommonResult.Error(initialError)
    }
    // Set before the lookup so the transaction is INCONCLUSIVE while its real outcome is unknown;
    // if the lookup fails, the status stays INCONCLUSIVE.
    transaction.status = TransactionStatus.INCONCLUSIVE
    val result = measureResult(
        profiler,
        profilerCategory,
        "trying to recover from failing execute, now querying transaction to continue",
        { _: Transaction -> "lookup transaction successful, continuing with successful flow" },
        { _: MposError -> "lookup transaction failed, continuing with error flow" },
        { lookupTransaction(processor, transaction.identifier, language) },
    )
    // Rewraps the success value as Transaction to match the declared return type; an error from
    // the lookup is returned in place of initialError.
    return when (result) {
        is CommonResult.Success -> CommonResult.Success(result.value)
        is CommonResult.Error -> result
    }
}
