package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

/**
 * Requests for saving or clearing storage records.
 */
sealed class StorageRequest {
    /**
     * Save/Update request.
     *
     * @property merchantId Merchant identifier
     * @property providerMode Provider mode
     * @property records Records to save
     */
    data class Save(
        val merchantId: String,
        val providerMode: ProviderMode,
        val records: StorageRecords
    ) : StorageRequest()

    /**
     * Clear all data.
     */
    object ClearRequest : StorageRequest()
}
