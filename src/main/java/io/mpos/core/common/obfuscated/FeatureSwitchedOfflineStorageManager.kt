/*
 * Chooses between a SQLite-backed and a legacy offline storage manager by feature toggle and
 * forwards every member to the chosen one. The toggle is read on each access, so a caller holding
 * a sub-storage keeps it even if the toggle later flips.
 */
package io.mpos.core.common.obfuscated

import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.SdkFeatureToggle
import io.mpos.shared.storage.LegacyOfflineStorageManager

internal class FeatureSwitchedOfflineStorageManager(
    private val featureToggleManager: FeatureToggleManager,
    private val sqliteManagerFactory: () -> OfflineStorageImpl,
    legacyCouchDbManagerFactory: () -> OfflineStorageManagerImpl
) : LegacyOfflineStorageManager {

    /**
     * Each backend is built lazily on first selection, so a factory whose branch is never chosen
     * is never called.
     */
    private val sqliteManager by lazy {
        SqliteOfflineStorageManager(sqliteManagerFactory())
    }

    private val legacyManager by lazy(legacyCouchDbManagerFactory)

    private fun selectStorage(): LegacyOfflineStorageManager =
        if (featureToggleManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_SQLITE_OFFLINE_STORAGE)) {
            sqliteManager
        } else {
            legacyManager
        }

    override val configurationStorage: ConfigurationStorage
        get() = selectStorage().configurationStorage

    override val metricsStorage: MetricsStorage
        get() = selectStorage().metricsStorage

    override val transactionStorage: TransactionStorage
        get() = selectStorage().transactionStorage

    override val isStorageAvailable: Boolean
        get() = selectStorage().isStorageAvailable

    override fun reset() {
        selectStorage().reset()
    }
}
