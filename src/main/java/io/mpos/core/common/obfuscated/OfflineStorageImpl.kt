/*
 * Builds one set of SQLite-backed offline stores for a single merchant from a shared database and
 * exposes them through the provider interface. Each store is created once at construction, so the
 * interface properties and the public getters return the same instances on every call. The
 * transaction and configuration stores each get a pair of converters. The metrics store gets only
 * its queries and falls back to its own default mapper and dispatcher.
 */
package io.mpos.core.common.obfuscated

import io.mpos.persistence.MposDatabase
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter
import io.mpos.shared.offline.ConfigurationToConfigurationDtoConverter
import io.mpos.shared.offline.OfflineTransactionDtoToTransactionConverter
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper

import java.text.DateFormat

class OfflineStorageImpl(
    merchantId: String,
    database: MposDatabase,
    iso8601DateFormat: DateFormat,
) : DataStoreProvider{
    /**
     * Both transaction converters share the injected date format, and each gets its own
     * DTOConversionHelper.
     */
    private val transactionStorage: SqliteOfflineTransactionStorage =
        SqliteOfflineTransactionStorage(
            merchantId,
            database.offlineTransactionsQueries,
            TransactionToOfflineTransactionDtoConverter(DTOConversionHelper(), iso8601DateFormat),
            OfflineTransactionDtoToTransactionConverter(DTOConversionHelper(), iso8601DateFormat)
        )

    /**
     * Unlike the transaction converters, the configuration converters take no date format.
     */
    private val configurationStorage: SqliteOfflineConfigurationStorage =
        SqliteOfflineConfigurationStorage(
            merchantId,
            database.offlineConfigurationQueries,
            configurationToDtoConverter = ConfigurationToConfigurationDtoConverter(
                DTOConversionHelper()
            ),
            dtoToConfigurationConverter = ConfigurationDtoToConfigurationConverter(
                DTOConversionHelper()
            )
        )

    private val metricsStorage: SqliteOfflineMetricsStorage =
        SqliteOfflineMetricsStorage(
            merchantId,
            database.offlineMetricsQueries
        )

    /**
     * The getter runs on each access but returns the field built at construction, never a new
     * store.
     */
    override val transactionStore: TransactionStore
        get() = getTransactionStorageImpl()

    override val configurationStore: ConfigurationStore
        get() = getConfigurationStorageImpl()

    override val metricsStore: MetricsStore
        get() = getMetricsStorageImpl()

    fun getTransactionStorageImpl(): SqliteOfflineTransactionStorage {
        return transactionStorage
    }

    /**
     * This getter is internal, unlike the other two, so the concrete configuration store is
     * reachable only within this module.
     */
    internal fun getConfigurationStorageImpl(): SqliteOfflineConfigurationStorage {
        return configurationStorage
    }

    fun getMetricsStorageImpl(): SqliteOfflineMetricsStorage {
        return metricsStorage
    }
}
