/*
 * Gateway that applies each StorageRequest to RecordsStorage. Save writes one merchant's records
 * for a provider mode, and Clear empties the whole store.
 */
package io.mpos.featuretoggles.gateway.storage

import io.mpos.feature.BaseGateway
import io.mpos.featuretoggles.business.Action
import kotlinx.coroutines.CoroutineScope

class StorageGatewayImpl(
    private val storage: RecordsStorage,
    scope: CoroutineScope
) : BaseGateway<StorageRequest, Action.StorageResponse>(scope, "StorageGateway") {

    override suspend fun handleRequest(request: StorageRequest) {

        when (request) {

            is StorageRequest.Save -> storage.save(
                request.merchantId,
                request.providerMode,
                request.records
            )

            StorageRequest.Clear -> storage.clear()
        }

        // This is sent after both kinds of request, so it does not tell Save from Clear, and the
        // Boolean that clear() returns is not checked.
        sendResponse(Action.StorageResponse.StorageSaved)
    }

}
