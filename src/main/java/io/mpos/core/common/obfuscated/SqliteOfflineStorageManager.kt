/*
 * Exposes a data-store provider's transaction, configuration and metrics stores through the legacy
 * manager interface, wrapping each exactly once when the manager is constructed.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.storage.LegacyOfflineStorageManager

internal class SqliteOfflineStorageManager(
    delegate: DataStoreProvider
) : LegacyOfflineStorageManager {

    override val transactionStorage: DelegatingTransactionAdapter = DelegatingTransactionAdapter(
        delegate.transactionStore
    )

    override val configurationStorage: CoroutineConfigurationStorage = CoroutineConfigurationStorage(
        delegate.configurationStore
    )

    override val metricsStorage: CoroutineMetricsStorage = CoroutineMetricsStorage(
        delegate.metricsStore
    )

    /**
     * Reported as available unconditionally, since nothing here tracks store state.
     */
    override val isStorageAvailable: Boolean get() =
        true

    override fun reset() {
        // Nothing to reset for this storage.
    }
}
