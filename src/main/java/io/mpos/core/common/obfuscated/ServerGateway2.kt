/*
 * Handles sync requests delivered by the gateway base class by asking the backend to sync feature
 * toggles for a merchant, then posts the outcome back as a response. The merchant secret is looked
 * up in the in-memory cache by merchant id. A successful backend call answers with the merchant
 * id, provider mode and received toggles.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.featuretoggles.SyncState
import io.mpos.core.common.obfuscated.SyncState as ServerSync
import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope

internal class ServerGateway2(private val memoryCache: MemoryCache<String, CacheableMerchantSecret>, private val backendApi: SdkBackendApi, scope: CoroutineScope) : BaseGateway<SyncState, ServerSync.SyncResult>(scope, "ServerGateway") {

    override suspend fun handleRequest(message: SyncState) {
        // Only feature toggle sync requests are handled; any other request is ignored
        when (message) {
            is SyncState.SyncFeatureToggles -> backendApi.syncFeatureToggles(MerchantCredentials(message.merchantId, memoryCache.getSafe(message.merchantId)?.value
                    ?: "", message.providerMode), { response ->
                val featureToggles = response.data.featureToggles
                sendResponse(ServerSync.SyncResult.ServerSyncFinished(message.merchantId, message.providerMode, featureToggles))
            }, {
                // On failure the error details are not passed on; the response only signals that
                // no sync result exists.
                sendResponse(ServerSync.SyncResult.SyncResultNone)
            })
        }
    }
}
