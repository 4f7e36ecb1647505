/*
 * Messages sent to the feature-toggle feature: a request to start a sync, the server's outcome
 * (the fetched toggle names or a failure with no details), and a storage-saved confirmation.
 */
package io.mpos.featuretoggles.business

import io.mpos.provider.ProviderMode

sealed class Action {
    data class ServerSyncStart(val merchantId: String, val providerMode: ProviderMode) : Action()

    sealed class ServerResponse : Action() {
        data class ServerSyncFinished(
            val merchantId: String,
            val providerMode: ProviderMode,
            val featureToggles: List<String>
        ) : ServerResponse()

        object ServerSyncFailed : ServerResponse()
    }

    sealed class StorageResponse : Action() {
        object StorageSaved : StorageResponse()
    }
}
