/*
 * Stores one configuration per merchant as JSON in a database table. Saving converts the
 * Configuration to a LocalConfigurationDto and serializes it with Jackson, loading reverses both
 * steps, and clearing deletes the merchant's row. Every operation goes through runQuery, which
 * switches to the dispatcher (IO by default) and logs any thrown exception before turning it into
 * an error result. All queries are keyed by the merchantId given at construction.
 */
package io.mpos.core.common.obfuscated

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.persistence.OfflineConfigurationQueries
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter
import io.mpos.shared.offline.ConfigurationToConfigurationDtoConverter
import io.mpos.shared.offline.dto.LocalConfigurationDto
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper
import io.mpos.shared.provider.configuration.Configuration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Configuration implementation that is capable bridging between configuration and dto as well as storing it to the database.
 */
internal class SqliteOfflineConfigurationStorage(
    private val merchantId: String,
    private val databaseQueries: OfflineConfigurationQueries,
    private val configurationToDtoConverter: ConfigurationToConfigurationDtoConverter,
    private val dtoToConfigurationConverter: ConfigurationDtoToConfigurationConverter,
    private val objectMapper: ObjectMapper = BackendObjectMapper(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ConfigurationStore {

    /**
     * This named subclass of Jackson's TypeReference keeps the generic type LocalConfigurationDto
     * available at runtime, so readValue can build that class from the JSON.
     */
    private class ConfigurationTypeReference : TypeReference<LocalConfigurationDto>()

    // Runs the query on the dispatcher; a null result is reported as missing configuration
    private suspend fun <T : Any> runQuery(query: () -> T?): CommonResult<T, MposError> = withContext(dispatcher) {
        /**
         * An exception from conversion, JSON mapping or the database becomes an error that wraps
         * it, so callers get a result instead of a throw.
         */
        try {
            query.invoke()?.let { CommonResult.Success(it) }
                ?: CommonResult.Error(DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING))
        } catch (exception: Exception) {
            logError(TAG, "Can't execute query", exception)
            CommonResult.Error(DefaultMposError(exception))
        }
    }

    /**
     * The lambda's value is the Unit from setConfiguration, which is non-null, so a save that
     * throws nothing always yields Success.
     */
    override suspend fun saveConfiguration(configuration: Configuration): CommonResult<Unit, MposError> = runQuery {
        val configurationDto = configurationToDtoConverter.createConfigurationDto(configuration)
        val jsonStr = objectMapper.writeValueAsString(configurationDto)
        databaseQueries.setConfiguration(merchantId, jsonStr)
    }

    override suspend fun loadConfiguration(): CommonResult<Configuration, MposError> = runQuery {
        // The labeled return leaves only the lambda, so a merchant with no stored row gets
        // SDK_CONFIGURATION_MISSING rather than an exception.
        val configurationDtoJson = databaseQueries.getConfiguration(merchantId).executeAsOneOrNull() ?: return@runQuery null
        val configurationDto = objectMapper.readValue(configurationDtoJson, ConfigurationTypeReference())
        dtoToConfigurationConverter.createConfiguration(configurationDto)
    }

    override suspend fun clearConfiguration(): CommonResult<Unit, MposError> = runQuery {
        databaseQueries.deleteConfiguration(merchantId)
    }

    companion object {
        private const val TAG = "SqliteOfflineConfigurationStorage"
    }
}
