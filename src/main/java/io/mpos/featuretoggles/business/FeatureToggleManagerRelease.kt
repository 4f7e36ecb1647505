/*
 * Release FeatureToggleManager that copies the feature's state into a StateFlow and answers
 * queries from the latest snapshot. Syncing is requested by sending a ServerSyncStart action to
 * the feature.
 */
package io.mpos.featuretoggles.business

import io.mpos.feature.Feature
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.provider.ProviderMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class FeatureToggleManagerRelease(
    private val feature: Feature<State, Action>,
    scope: CoroutineScope,
) : FeatureToggleManager {

    /**
     * Starts empty until the collector launched in init copies the first state, so queries made
     * before that see no enabled toggles.
     */
    private val featureToggleStates = MutableStateFlow<List<String>>(emptyList())

    init {
        scope.launch {
            feature.states.collect { state ->
                featureToggleStates.value = state.featureToggles
            }
        }
    }

    override fun features(): List<String> = featureToggleStates.value

    override fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean {
        // A toggle counts as enabled only if its exact feature name is in the latest snapshot.
        return featureToggleStates.value.contains(featureToggle.featureName())
    }

    override fun sync(merchantId: String, providerMode: ProviderMode) {
        feature.send(Action.ServerSyncStart(merchantId, providerMode))
    }
}
