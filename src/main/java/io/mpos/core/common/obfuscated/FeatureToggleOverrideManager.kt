/*
 * Wraps a release FeatureToggleManager and lets entries in an in-memory override cache take
 * precedence over it. Single lookups check the cache first and then fall back by scope. The
 * feature list merges production-scope overrides into the release list. Sync is forwarded
 * unchanged to the release manager.
 */
package io.mpos.core.common.obfuscated

import io.mpos.cache.MemoryCache
import io.mpos.featuretoggles.FeatureScope
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.logger.logWarn
import io.mpos.provider.ProviderMode

class FeatureToggleOverrideManager(private val featureToggleManagerRelease: FeatureToggleManager,
                                   private val overrideMemCache: MemoryCache<FeatureToggle, Boolean>) : FeatureToggleManager {

    init {
        logWarn("FeatureToggle", "FEATURE TOGGLE IN DEBUG MODE!")
    }

    // Production features switched on in the overrides are added to the release set, those switched off are removed.
    override fun features(): List<String> {
        val releaseFeatures = featureToggleManagerRelease.features()

        val overrideEnabledFeatures = overrideMemCache.toMap().mapNotNull {
            if (it.key.scope() == FeatureScope.PRODUCTION && it.value) {
                it.key.featureName()
            } else {
                null
            }
        }

        val overrideDisabledFeatures = overrideMemCache.toMap().mapNotNull {
            if (it.key.scope() == FeatureScope.PRODUCTION && it.value.not()) {
                it.key.featureName()
            } else {
                null
            }
        }

        // Release [a, b] with overrides a=false and c=true gives [c, a, b] minus [a], so [c, b];
        // distinct removes the duplicate when an enabled override is already in the release list.
        return (overrideEnabledFeatures + releaseFeatures - overrideDisabledFeatures).distinct()
    }

    override fun isFeatureEnabled(featureToggle: FeatureToggle): Boolean {
        // An override of either value wins; without one, development-scope toggles default to
        // false and other scopes ask the release manager.
        return overrideMemCache.get(featureToggle) ?: if (featureToggle.scope() == FeatureScope.DEVELOPMENT) {
            false
        } else {
            featureToggleManagerRelease.isFeatureEnabled(featureToggle)
        }
    }

    override fun sync(merchantId: String, providerMode: ProviderMode) = featureToggleManagerRelease.sync(merchantId, providerMode)

}
