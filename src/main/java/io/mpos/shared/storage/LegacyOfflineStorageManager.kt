package io.mpos.shared.storage

import io.mpos.core.common.obfuscated.ConfigurationStorage
import io.mpos.core.common.obfuscated.MetricsStorage
import io.mpos.core.common.obfuscated.TransactionStorage

/**
 * This interface contains the offline storages of the legacy project.
 *
 * Do NOT (!! EVER) extend it. Build custom implementations or solutions specifically for your target systems and sync
 * the data as needed.
 */
@Deprecated("Use OfflineStorageManager for new code")
interface LegacyOfflineStorageManager {

    /**
     * Legacy storages are exposed as-is; new storage needs belong in OfflineStorageManager rather
     * than here.
     */
    val configurationStorage: ConfigurationStorage

    val metricsStorage: MetricsStorage

    val transactionStorage: TransactionStorage

    /**
     * Callers should check this before touching the storages above.
     */
    val isStorageAvailable: Boolean

    fun reset()

}
