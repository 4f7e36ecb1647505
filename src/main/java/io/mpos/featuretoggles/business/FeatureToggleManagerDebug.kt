/*
 * Debug-build wrapper around another FeatureToggleManager that lets in-memory overrides change
 * toggle results. In isFeatureEnabled, an override always wins. Without an override,
 * development-scope toggles are off and all others defer to the wrapped manager. The feature list
 * adds or removes only production-scope overrides, and sync passes straight through.
 */
package io.mpos.featuretoggles.business

import io.mpos.cache.MemoryCache
import io.mpos.featuretoggles.FeatureScope
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.logger.logWarn
import io.mpos.provider.ProviderMode

class FeatureToggleManagerDebug(
    private val featureToggleManagerRelease: FeatureToggleManager,
    private val overrideMemCache: MemoryCache<FeatureToggle, Boolean>,
) : FeatureToggleManager {

    init {
        logWarn(message = "FEATURE TOGGLE IN DEBUG MODE!", tag = "FeatureToggle")
    }

    override fun features(): List<String> {
        val baseFeatures = featureToggleManagerRelease.features()
        val enabledFeatures = overrideMemCache.toMap()
            .mapNotNull { getProductionNameForEnabledFeatures(it) }
        val disabledFeatures = overrideMemCache.toMap()
            .mapNotNull { getProductionNameForDisabledFeatures(it) }
        // Overrides set to true are added and overrides set to false are removed, with removals
        // applied last. For example, base [a, b] with overrides a=false and c=true gives [c, a, b]
        // minus [a], which is [c, b].
        return ((enabledFeatures + baseFeatures) - disabledFeatures).distinct()
    }

    override fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean {
        val mem = overrideMemCache[featureToggle]
        // An override is returned even for development-scope toggles, so those can be turned on
        // only through overrideMemCache.
        return mem
            ?: if (featureToggle.scope() == FeatureScope.DEVELOPMENT) false
            else featureToggleManagerRelease.isFeatureEnabled(featureToggle)
    }

    override fun sync(merchantId: String, providerMode: ProviderMode) {
        featureToggleManagerRelease.sync(merchantId, providerMode)
    }

    private fun getProductionNameForEnabledFeatures(next: Map.Entry<FeatureToggle, Boolean>) =
        if (next.key.scope() == FeatureScope.PRODUCTION && next.value) {
            next.key.featureName()
        } else null

    private fun getProductionNameForDisabledFeatures(next: Map.Entry<FeatureToggle, Boolean>) =
        if (next.key.scope() == FeatureScope.PRODUCTION && !next.value) {
            next.key.featureName()
        } else null
}
