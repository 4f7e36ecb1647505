/*
 * Sync request carrying the merchant id and provider mode for feature toggles.
 */
package io.mpos.core.common.obfuscated.featuretoggles

import io.mpos.provider.ProviderMode

internal sealed class SyncState {
    data class SyncFeatureToggles(val merchantId: String, val providerMode: ProviderMode) : SyncState()
}
