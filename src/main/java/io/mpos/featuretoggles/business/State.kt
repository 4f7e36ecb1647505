/*
 * Immutable snapshot of the feature-toggle logic: the toggle list, whether a save is running, the
 * server sync phase, whose toggles these are, when they last synced and whether storage loading is
 * off. By default it has no toggles, is idle and ready to sync, has an empty merchant id with an
 * unknown provider mode, and a timestamp of 0.
 */
package io.mpos.featuretoggles.business

import io.mpos.provider.ProviderMode

internal data class State(
    val featureToggles: List<String> = emptyList(),
    val storageState: StorageState = StorageState.IDLE,
    val serverState: ServerSyncState = ServerSyncState.ReadyToSync,
    val featureToggleOwner: FeatureToggleOwner = FeatureToggleOwner("", ProviderMode.UNKNOWN),
    val lastSyncTimestamp: Long = 0,
    val storageLoadDisabled: Boolean = false
) {
    enum class StorageState {
        IDLE, SAVING
    }

    sealed class ServerSyncState {
        object ReadyToSync : ServerSyncState()
        /**
         * Carries the owner whose toggles are being fetched.
         */
        data class Syncing(val featureToggleOwner: FeatureToggleOwner) : ServerSyncState()
        object SyncFailed : ServerSyncState()
    }

    data class FeatureToggleOwner(val merchantId: String, val providerMode: ProviderMode) {
        /**
         * Prints the merchant id and provider mode in brackets, joined by " + ".
         */
        override fun toString(): String {
            return "[$merchantId + $providerMode]"
        }
    }
}
