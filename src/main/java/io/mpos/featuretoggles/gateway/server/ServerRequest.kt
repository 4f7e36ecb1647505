/*
 * Requests the server gateway accepts; the one kind syncs toggles for a merchant id and provider
 * mode.
 */
package io.mpos.featuretoggles.gateway.server

import io.mpos.provider.ProviderMode

internal sealed class ServerRequest {
    data class SyncFeatureToggles(val merchantId: String, val providerMode: ProviderMode) : ServerRequest()
}
