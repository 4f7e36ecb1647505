package io.mpos.core.common.obfuscated

import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope

/**
 * Gateway step handling requests to storage.
 *
 * @see LocalRecordStore
 */
internal class StorageGateway(
    private val storage: LocalRecordStore,
    scope: CoroutineScope
) : BaseGateway<StorageRequest, SyncState>(
    scope,
    "StorageGateway",
) {
    /**
     * Every request yields an idle status once storage work has finished; an exception thrown by
     * storage skips both responses.
     */
    override suspend fun handleRequest(request: StorageRequest) {
        when (request) {
            is StorageRequest.Save -> storage.save(request.merchantId, request.providerMode, request.records)
            StorageRequest.ClearRequest -> storage.clearAll()
        }
        // No result is produced; the same response is sent twice.
        sendResponse(SyncState.SyncStatus.SyncStatusIdle)
        sendResponse(SyncState.SyncStatus.SyncStatusIdle)
    }
}
