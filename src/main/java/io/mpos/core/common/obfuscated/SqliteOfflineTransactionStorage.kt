/*
 * Stores offline transactions as JSON rows in SQLite, scoped to one merchant id that every query
 * passes along. Each public method runs its query inside runOnDispatcher, which moves the work to
 * the dispatcher and folds the outcome into a CommonResult: a non-null value is success, null
 * becomes a not-found error and any exception is logged and wrapped. Writes convert a transaction
 * to its DTO and serialize it with the object mapper; reads parse the JSON back into a DTO and
 * rebuild a transaction, with or without details.
 */
package io.mpos.core.common.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.persistence.OfflineTransactionsQueries
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.offline.OfflineTransactionDtoToTransactionConverter
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SqliteOfflineTransactionStorage(
    private val merchantId: String,
    private val databaseQueries: OfflineTransactionsQueries,
    private val transactionToDtoConverter: TransactionToOfflineTransactionDtoConverter,
    private val dtoToTransactionConverter: OfflineTransactionDtoToTransactionConverter,
    private val objectMapper: ObjectMapper = BackendObjectMapper(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
): TransactionStore {

    /**
     * The block runs synchronously on the dispatcher. Returning null is how callers signal a
     * missing record, so a block must return Unit rather than null when it succeeds.
     */
    private suspend fun <T : Any> runOnDispatcher(block: () -> T?): CommonResult<T, MposError> {
        return withContext(dispatcher) {
            try {
                val result = block.invoke()
                if (result != null) {
                    CommonResult.Success(result)
                } else {
                    CommonResult.Error(
                        DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND)
                    )
                }
            } catch (ex: Exception) {
                logError("SqliteOfflineTransactionStorage", "Can't execute query", ex)
                CommonResult.Error(DefaultMposError(ex))
            }
        }
    }

    private fun serializeTransaction(transaction: Transaction): String {
        // Only DefaultTransaction instances can be stored; any other Transaction type throws here,
        // and runOnDispatcher turns that into an error result.
        val dto = transactionToDtoConverter.createLocalOfflineTransactionDTO(transaction as DefaultTransaction)
        return objectMapper.writeValueAsString(dto)
    }

    override suspend fun deleteTransactions(offset: Int, limit: Int): CommonResult<Unit, MposError> {
        return runOnDispatcher {
            // Selects the ids of one page of this merchant's rows and then deletes exactly those
            // ids; for example, offset 20 and limit 10 skip twenty rows and take up to ten.
            val transactions = databaseQueries.select(
                merchantId = merchantId,
                limit = limit.toLong(),
                offset = offset.toLong(),
                mapper = { id, _ ->
                    id
                }
            ).executeAsList()

            // An empty page skips the delete call and still reports success.
            if (transactions.isNotEmpty()) {
                databaseQueries.delete(transactions)
            }

            Unit
        }
    }

    override suspend fun fetchTransactions(
        offset: Int,
        limit: Int,
        withDetails: Boolean
    ): CommonResult<List<Transaction>, MposError> {
        return runOnDispatcher {
            val transactionDtos = databaseQueries.select(
                merchantId = merchantId,
                limit = limit.toLong(),
                offset = offset.toLong(),
                mapper = { _, transactionJson ->
                    transactionJson
                }
            ).executeAsList()

            val mappedTransactions = mutableListOf<Transaction>()

            for (transactionDto in transactionDtos) {
                mappedTransactions.add(
                    dtoToTransactionConverter.createTransaction(
                        objectMapper.readValue(transactionDto, LocalTransactionDtoListTypeReference()),
                        withDetails
                    )
                )
            }

            // An empty page is returned as null, so the caller gets a
            // TRANSACTION_REFERENCE_NOT_FOUND error rather than an empty list.
            if (mappedTransactions.isEmpty()) null else mappedTransactions
        }
    }

    override suspend fun saveTransaction(transaction: Transaction): CommonResult<Unit, MposError> {
        return runOnDispatcher {
            val dtoJson = serializeTransaction(transaction)
            databaseQueries.insert(
                transactionId = transaction.getIdentifier(),
                merchantId = merchantId,
                transactionJson = dtoJson
            )

            Unit
        }
    }

    override suspend fun findTransaction(
        identifier: String,
        withDetails: Boolean
    ): CommonResult<Transaction, MposError> {
        return runOnDispatcher {
            // When no row exists for this id and merchant, the block yields null, which becomes a
            // not-found error.
            val transactionDto = databaseQueries
                .selectById(identifier, merchantId)
                .executeAsOneOrNull()
                ?: return@runOnDispatcher null

            dtoToTransactionConverter.createTransaction(
                objectMapper.readValue(transactionDto, LocalTransactionDtoTypeReference()),
                withDetails
            )
        }
    }

    override suspend fun clearTransactions(): CommonResult<Unit, MposError> {
        return runOnDispatcher {
            databaseQueries.deleteAll(merchantId)
        }
    }

    override suspend fun updateTransaction(transaction: Transaction): CommonResult<Unit, MposError> {
        return runOnDispatcher {
            // Checks first that the row exists, so a missing transaction reports not found instead
            // of running an update that changes nothing.
            databaseQueries.selectById(transaction.getIdentifier(), merchantId)
                .executeAsOneOrNull()
                ?: return@runOnDispatcher null

            val dtoJson = serializeTransaction(transaction)
            databaseQueries.update(
                transactionJson = dtoJson,
                merchantId = merchantId,
                transactionId = transaction.getIdentifier()
            )

            Unit
        }
    }

}
