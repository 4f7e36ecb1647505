/*
 * Immutable feature-toggle state, changed only through copy. A new State starts with no toggles,
 * idle storage and server, and a sync timestamp of 0.
 */
package io.mpos.core.common.obfuscated.featuretoggles

import io.mpos.provider.ProviderMode

internal data class State(
    val featureToggles: List<String> = emptyList(),
    val storageState: StorageState = StorageState.IDLE,
    val serverState: ServerState = ServerState.Idle,
    val featureToggleOwner: FeatureToggleOwner = FeatureToggleOwner("", ProviderMode.UNKNOWN),
    val lastSyncTimestamp: Long = 0,
    val storageLoadDisabled: Boolean = false
) {
    enum class StorageState {
        IDLE,
        SAVING
    }

    sealed class ServerState {
        object Idle : ServerState()
        data class Syncing(val featureToggleOwner: FeatureToggleOwner) : ServerState()
        object Synced : ServerState()
    }

    /**
     * Compared by value, so two Syncing states for the same merchant and mode are equal. It prints
     * as [m1 + UNKNOWN] for merchant m1.
     */
    data class FeatureToggleOwner(val merchantId: String, val providerMode: ProviderMode) {
        override fun toString(): String {
            return "[$merchantId + $providerMode]"
        }
    }
}
