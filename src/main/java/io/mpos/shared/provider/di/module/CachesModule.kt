/*
 * Supplies singleton memory caches on featureScope: one for merchant secrets keyed by string, and
 * one for feature toggle overrides whose form depends on the build type.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.featureScope
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.shared.helper.SdkBuildType
import javax.inject.Singleton

@Module
internal class CachesModule {

    @Provides
    @Singleton
    fun merchantMemCache() =
            memoryCache<String, CacheableMerchantSecret>(
                    tag = "Merchant-Mem",
                    scope = featureScope
            )

    @Provides
    @Singleton
    fun featureToggleOverrideMemCache(
            sdkBuildType: SdkBuildType
    ) : MemoryCache<FeatureToggle, Boolean> {
        // Only debug builds get the plain in-memory override cache tagged FT-OverrideMemCache.
        return if (sdkBuildType.isDebugBuild) {
            memoryCache(
                    tag = "FT-OverrideMemCache",
                    scope = featureScope
            )
        } else {
            ReleaseFeatureTogglesManagerModule();
        }
    }

}
