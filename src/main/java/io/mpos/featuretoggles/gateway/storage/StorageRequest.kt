/*
 * Commands the storage gateway accepts. Save carries one merchant's records for a provider mode,
 * and Clear is a singleton with no data.
 */
package io.mpos.featuretoggles.gateway.storage

import io.mpos.provider.ProviderMode

sealed class StorageRequest {

    data class Save(

        val merchantId: String,
        val providerMode: ProviderMode,
        val records: StorageRecords
    ) : StorageRequest()

    object Clear : StorageRequest()
}
