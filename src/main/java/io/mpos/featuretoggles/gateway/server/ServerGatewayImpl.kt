/*
 * Answers feature-toggle sync requests by calling the backend with merchant credentials, then
 * sends the outcome back as a server response action. A success carries the merchant id and
 * provider mode from the request plus the toggle list from the reply. A failure carries no
 * details.
 */
package io.mpos.featuretoggles.gateway.server

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.MemoryCache
import io.mpos.feature.BaseGateway
import io.mpos.featuretoggles.business.Action
import kotlinx.coroutines.CoroutineScope

internal class ServerGatewayImpl(
    private val memoryCache: MemoryCache<String, String>,
    private val backendApi: SdkBackendApi,
    scope: CoroutineScope
) : BaseGateway<ServerRequest, Action.ServerResponse>(scope, "ServerGateway") {

    override suspend fun handleRequest(request: ServerRequest) {
        // The credentials pair the merchant id with the value cached under that id, or an empty
        // string if nothing is cached.
        when (request) {
            is ServerRequest.SyncFeatureToggles -> backendApi.syncFeatureToggles(
                MerchantCredentials(request.merchantId, memoryCache[request.merchantId] ?: "", request.providerMode),
                {
                    sendResponse(
                        Action.ServerResponse.ServerSyncFinished(
                            request.merchantId,
                            request.providerMode,
                            it.data.featureToggles
                        )
                    )
                },
                {
                    // The failure response does not say which merchant's sync failed.
                    sendResponse(Action.ServerResponse.ServerSyncFailed)
                }
            )
        }
    }
}
