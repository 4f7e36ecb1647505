package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.logger.logDebug
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatus
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Voids the transaction through the processor and says how it ended: Pending when it was voided,
 * Completed when the processor answers with an APPROVED transaction instead (as
 * AlternativeMethodTransactionWorkflow reads them). When the void call fails with an error whose
 * outcome is open, the transaction is looked up (if a lookup is given) and judged the same way;
 * otherwise the void failed with its error.
 */
internal class VoidTransactionRunner(
    private val transactionProcessor: TransactionProcessor,
    private val transaction: DefaultTransaction,
    private val locale: Locale,
    private val profiler: Profiler,
    private val paymentStep: TransactionLookup?,
    private val category: Profiler.Category,
) {

    suspend fun execute(): VoidResult {
        val voided = measureResult(
            profiler,
            category,
            "voiding transaction '${transaction.identifier}'",
            { it: Transaction -> "void done, transaction status ${it.status}" },
            { it: MposError -> "void failed: $it" },
        ) { voidAndAwait() }
        // The success value is the transaction the processor returns, not the one passed in. Its
        // status decides the result.
        return when (voided) {
            is CommonResult.Success -> resultFor(voided.value)
            is CommonResult.Error -> recover(voided.error)
        }
    }

    suspend fun run(): VoidResult = execute()

    private fun resultFor(voidedTransaction: Transaction): VoidResult =
        if (voidedTransaction.status == TransactionStatus.APPROVED) VoidResult.Completed else VoidResult.Pending

    private suspend fun recover(error: MposError): VoidResult {
        val lookup = paymentStep
        if (lookup == null || !ErrorStatusMapper.isRecoverable(error)) {
            return VoidResult.Failed(error)
        }
        // Lookup log lines go to the debug log under TAG.
        return when (val found = lookup.recoverFailedTransaction(profiler, transaction, category, locale) { logDebug(TAG, it) }) {
            is CommonResult.Success ->
                resultFor(found.value)
            is CommonResult.Error -> VoidResult.Failed(error)
        }
    }

    /**
     * A continuation may resume only once, and a second resume throws IllegalStateException. The
     * processor must call exactly one of success or failure, exactly once. With no call at all,
     * the coroutine stays suspended.
     */
    private suspend fun voidAndAwait(): CommonResult<Transaction, MposError> = suspendCoroutine { continuation ->
        transactionProcessor.voidTransaction(transaction, locale, object : TransactionListener2 {
            override fun success(transaction: Transaction) {
                continuation.resume(CommonResult.Success(transaction))
            }

            // The transaction passed to failure is ignored.
            override fun failure(transaction: Transaction?, error: MposError) {
                continuation.resume(CommonResult.Error(error))
            }
        })
    }

    private companion object {
        const val TAG = "VoidTransactionRunner"
    }
}
