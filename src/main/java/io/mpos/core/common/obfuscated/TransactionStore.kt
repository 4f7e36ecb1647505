/*
 * Declares suspending persistence operations for transactions: find by id, save, update, paged
 * fetch, paged delete and clear all. Each reports failure as an MposError inside a CommonResult.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction

interface TransactionStore {

    suspend fun clearTransactions(): CommonResult<Unit, out MposError>

    /**
     * The result type allows a successful lookup that holds null.
     */
    suspend fun findTransaction(transactionId: String, containrelations: Boolean): CommonResult<out Transaction?, out MposError>

    suspend fun saveTransaction(transaction: Transaction): CommonResult<Unit, out MposError>

    suspend fun deleteTransactions(page: Int, count: Int): CommonResult<Unit, out MposError>

    suspend fun fetchTransactions(page: Int, count: Int, descending: Boolean): CommonResult<out List<Transaction>, out MposError>

    suspend fun updateTransaction(transaction: Transaction): CommonResult<Unit, out MposError>
}
