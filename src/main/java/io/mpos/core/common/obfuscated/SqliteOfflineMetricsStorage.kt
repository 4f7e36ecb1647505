/*
 * Persists backend metrics as JSON strings in SQLite for one merchant, and reads or removes them
 * in pages bounded by lastId and limit. Saving serialises a DTO with the object mapper. Fetching
 * runs the paged select and deserialises each row. Deleting runs the same select with a mapper
 * that yields only row ids, then deletes those ids. Every operation goes through one helper that
 * switches to the dispatcher and turns exceptions and null results into error results.
 */
package io.mpos.core.common.obfuscated

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.persistence.OfflineMetricsQueries
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SqliteOfflineMetricsStorage(
    private val merchantId: String,
    private val databaseQueries: OfflineMetricsQueries,
    private val objectMapper: ObjectMapper = BackendObjectMapper(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
): MetricsStore {

    companion object {
        private const val LOG_TAG = "SqliteOfflineMetricsStorage"
    }

    /**
     * A serialisation or insert exception is caught by executeQuery and returned as an error
     * result.
     */
    override suspend fun saveMetric(metrics: BackendMetricsDTO): CommonResult<Unit, MposError> {
        return executeQuery {
            val jsonStr = objectMapper.writeValueAsString(metrics)
            databaseQueries.insert(merchantId, jsonStr)
        }
    }

    override suspend fun fetchMetrics(
        lastId: Int,
        limit: Int
    ): CommonResult<List<BackendMetricsDTO>, MposError> {
        return executeQuery {
            // The anonymous TypeReference gives the mapper the target type for each row's JSON,
            // and the row id is ignored.
            databaseQueries.select(merchantId, limit.toLong(), lastId.toLong(), { _, jsonStr ->
                objectMapper.readValue(jsonStr, object : TypeReference<BackendMetricsDTO>() {})
            }).executeAsList().let { list ->
                if (list.isEmpty()) {
                    // Returning null makes executeQuery report an empty page as
                    // TRANSACTION_REFERENCE_NOT_FOUND rather than as a successful empty list.
                    null
                } else {
                    list
                }
            }
        }
    }

    override suspend fun deleteMetrics(lastId: Int, limit: Int): CommonResult<Unit, MposError> {
        return executeQuery {
            // This uses the same select and arguments as fetchMetrics, but LongSelectMapper
            // reduces each row to its id so the ids can be passed to delete.
            databaseQueries.select(merchantId, limit.toLong(), lastId.toLong(), LongSelectMapper).executeAsList().run {
                // An empty page skips the delete, and the block still yields Unit, so unlike
                // fetchMetrics an empty page counts as success.
                if (!this.isEmpty()) {
                    databaseQueries.delete(this)
                }
            }
        }
    }

    // Runs the query on the dispatcher; a null result is reported as a not-found error
    private suspend fun <T: Any> executeQuery(function: () -> T?): CommonResult<T, MposError> {
        // The blocking database work runs on the injected dispatcher, which is Dispatchers.IO by
        // default.
        return withContext(dispatcher) {
            try {
                function()?.let {
                    CommonResult.Success(it)
                } ?:
                CommonResult.Error(DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND))
            } catch (e: Exception) {
                logError(LOG_TAG, "Can't execute query", e)
                // Database errors get no special handling; the exception is wrapped in a generic error
                CommonResult.Error(DefaultMposError(e))
            }
        }
    }
}
