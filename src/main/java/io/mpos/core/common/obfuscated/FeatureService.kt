package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.featuretoggles.State
import io.mpos.feature.BaseFeature
import io.mpos.feature.currentState
import io.mpos.featuretoggles.business.NEXT_SYNC_THRESHOLD
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the feature toggles of one merchant and provider mode. A sync start asks the server
 * gateway for the toggles, unless a sync for that owner runs already or finished less than
 * [NEXT_SYNC_THRESHOLD] ago; the toggles the server returns replace the state and are saved
 * through the storage gateway. A failed sync leaves the toggles as they are.
 */
internal class FeatureService(
    state: State,
    private val storageGateway: StorageGateway,
    private val serverGateway: ServerGateway2,
    scope: CoroutineScope
) : BaseFeature<State, SyncState>(state, scope, listOf(storageGateway, serverGateway), "FeatureService") {

    override suspend fun handleAction(action: SyncState) {
        when (action) {
            is SyncState.ServerSyncStart -> startSync(action)
            is SyncState.SyncResult.ServerSyncFinished -> finishSync(action)
            // Returns to Idle and keeps the toggles and timestamp. The next start for the owner
            // then syncs again, because the throttle below needs Synced.
            SyncState.SyncResult.SyncResultNone ->
                updateState { copy(serverState = State.ServerState.Idle) }
            SyncState.SyncStatus.SyncStatusIdle ->
                updateState { copy(storageState = State.StorageState.IDLE) }
        }
    }

    private suspend fun startSync(action: SyncState.ServerSyncStart) {
        val owner = State.FeatureToggleOwner(action.merchantId, action.providerMode)
        // A second start for the same owner while it syncs is ignored. A start for another owner
        // replaces Syncing, and the first owner's late response is then dropped in finishSync.
        if (currentState.serverState == State.ServerState.Syncing(owner)) {
            return
        }
        // The throttle applies only when the last finished sync was for this same owner. A
        // different owner always syncs.
        if (currentState.featureToggleOwner == owner && currentState.serverState == State.ServerState.Synced &&
            System.currentTimeMillis() - currentState.lastSyncTimestamp < NEXT_SYNC_THRESHOLD
        ) {
            return
        }
        // Set before the request goes out so that the owner check in finishSync matches the
        // response.
        updateState { copy(serverState = State.ServerState.Syncing(owner)) }
        serverGateway.sendRequest(
            io.mpos.core.common.obfuscated.featuretoggles.SyncState.SyncFeatureToggles(action.merchantId, action.providerMode)
        )
    }

    /**
     * A response for an owner that is no longer being synced is dropped.
     */
    private suspend fun finishSync(action: SyncState.SyncResult.ServerSyncFinished) {
        val owner = State.FeatureToggleOwner(action.merchantId, action.providerMode)
        if (currentState.serverState != State.ServerState.Syncing(owner)) {
            return
        }
        // The state takes the new toggles before they are saved. storageState stays SAVING until
        // SyncStatusIdle sets it back to IDLE.
        updateState {
            copy(
                featureToggles = action.featureToggles,
                featureToggleOwner = owner,
                serverState = State.ServerState.Synced,
                lastSyncTimestamp = System.currentTimeMillis(),
                storageState = State.StorageState.SAVING
            )
        }
        storageGateway.sendRequest(
            StorageRequest.Save(action.merchantId, action.providerMode, StorageRecords(action.featureToggles))
        )
    }
}
