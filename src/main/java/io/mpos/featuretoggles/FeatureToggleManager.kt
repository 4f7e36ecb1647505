package io.mpos.featuretoggles

import io.mpos.provider.ProviderMode

/**
 * [FeatureToggleManager] is meant to provide instance of feature toggle evaluator.
 */
interface FeatureToggleManager {

    /**
     * Checks if a given feature is enabled.
     */
    fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean

    /**
     * Returns list of feature names supported by manager.
     */
    fun features(): List<String>

    /**
     * Synchronizes remote feature definition that can be restricted to account [merchantId].
     */
    fun sync(merchantId: String, providerMode: ProviderMode)
}
