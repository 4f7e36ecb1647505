/*
 * Exposes feature toggles kept in a shared feature state. The two queries read a snapshot of the
 * current state's toggle names and match by name, while sync only sends a ServerSyncStart message
 * for the merchant and provider mode and changes nothing here directly.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.featuretoggles.State
import io.mpos.feature.Feature
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.provider.ProviderMode

internal class FeatureToggleManagerImpl(private val feature: Feature<State, SyncState>) : FeatureToggleManager {

    override fun features(): List<String> {
        return feature.states.value.featureToggles
    }

    override fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean {
        val features = feature.states.value.featureToggles
        return features.contains(featureToggle.featureName())
    }

    override fun sync(merchantId: String, providerMode: ProviderMode) {
        feature.send(SyncState.ServerSyncStart(merchantId, providerMode))
    }
}
