/*
 * Models sync progress as a sealed hierarchy, so a when over SyncState can be exhaustive without
 * an else branch.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

sealed class SyncState {
    sealed class SyncStatus : SyncState() {
        object SyncStatusIdle : SyncStatus()
    }

    data class ServerSyncStart(
        val merchantId: String,
        val providerMode: ProviderMode
    ) : SyncState()

    sealed class SyncResult : SyncState() {
        object SyncResultNone : SyncResult()

        /**
         * Carries the same fields as ServerSyncStart, plus the feature toggle names as strings.
         */
        data class ServerSyncFinished(
            val merchantId: String,
            val providerMode: ProviderMode,
            val featureToggles: List<String>
        ) : SyncResult()
    }
}
