package io.mpos.featuretoggles.business

import io.mpos.feature.BaseFeature
import io.mpos.feature.Gateway
import io.mpos.feature.currentState
import io.mpos.featuretoggles.gateway.server.ServerRequest
import io.mpos.featuretoggles.gateway.storage.StorageRecords
import io.mpos.featuretoggles.gateway.storage.StorageRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the feature toggles of one merchant and provider mode. A sync start asks the server
 * gateway for the toggles, unless a sync for that owner runs already or finished less than
 * [NEXT_SYNC_THRESHOLD] ago; the toggles the server returns replace the state and are saved
 * through the storage gateway.
 */
internal class FeatureToggleFeature(
    state: State,
    private val storageGateway: Gateway<StorageRequest, Action.StorageResponse>,
    private val serverGateway: Gateway<ServerRequest, Action.ServerResponse>,
    scope: CoroutineScope
) : BaseFeature<State, Action>(state, scope, listOf(storageGateway, serverGateway), "FeatureToggleFeature") {

    override suspend fun handleAction(action: Action) {
        when (action) {
            is Action.ServerSyncStart -> startSync(action)
            is Action.ServerResponse.ServerSyncFinished -> finishSync(action)
            // Toggles and lastSyncTimestamp stay as they were; leaving Syncing lets the next start
            // get past the running-sync check.
            Action.ServerResponse.ServerSyncFailed ->
                updateState { copy(serverState = State.ServerSyncState.SyncFailed) }
            Action.StorageResponse.StorageSaved ->
                updateState { copy(storageState = State.StorageState.IDLE) }
        }
    }

    private suspend fun startSync(action: Action.ServerSyncStart) {
        val owner = State.FeatureToggleOwner(action.merchantId, action.providerMode)
        // A repeat start for the owner being synced is ignored; a start for another owner goes
        // ahead, and the earlier owner's response is then dropped in finishSync.
        if (currentState.serverState == State.ServerSyncState.Syncing(owner)) {
            return
        }
        // A timestamp of 0 means never synced and never throttles; otherwise, e.g., a sync 30 s
        // ago is skipped while the threshold is above 30 s.
        if (currentState.featureToggleOwner == owner && currentState.lastSyncTimestamp > 0 &&
            System.currentTimeMillis() - currentState.lastSyncTimestamp < NEXT_SYNC_THRESHOLD
        ) {
            return
        }
        updateState { copy(serverState = State.ServerSyncState.Syncing(owner)) }
        serverGateway.sendRequest(ServerRequest.SyncFeatureToggles(action.merchantId, action.providerMode))
    }

    /**
     * A response for an owner that is no longer being synced is dropped.
     */
    private suspend fun finishSync(action: Action.ServerResponse.ServerSyncFinished) {
        val owner = State.FeatureToggleOwner(action.merchantId, action.providerMode)
        if (currentState.serverState != State.ServerSyncState.Syncing(owner)) {
            return
        }
        // Owner and timestamp are set together with the toggles, since the next start's throttle
        // check compares both.
        updateState {
            copy(
                featureToggles = action.featureToggles,
                featureToggleOwner = owner,
                serverState = State.ServerSyncState.ReadyToSync,
                lastSyncTimestamp = System.currentTimeMillis(),
                storageState = State.StorageState.SAVING
            )
        }
        // The state already holds the new toggles before saving starts; StorageSaved only moves
        // storageState back to IDLE.
        storageGateway.sendRequest(
            StorageRequest.Save(action.merchantId, action.providerMode, StorageRecords(action.featureToggles))
        )
    }
}
