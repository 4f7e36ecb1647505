/*
 * Wires the singleton FeatureToggleManagerProvider as a CachedFeatureToggleManagerProvider over
 * the merchant secret cache, the toggle override cache, the backend API, the build type and a
 * Storage. The Storage binding throws NotImplementedError unless a platform subclass overrides
 * storage.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.CachedFeatureToggleManagerProvider
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.featuretoggles.Storage
import io.mpos.shared.helper.SdkBuildType
import javax.inject.Singleton

@Module
open class FeatureToggleManagerProviderModule {
    /**
     * The merchant cache has the type bound in CachesModule, the same type
     * provideTransactionProvider fills with the merchant secret. The override cache is the
     * build-dependent one from CachesModule.
     */
    @Provides
    @Singleton
    open fun provideFeatureToggleManagerProvider(
            merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
            overrideMemCache: MemoryCache<FeatureToggle, Boolean>,
            sdkBuildType: SdkBuildType,
            backendApi: SdkBackendApi,
            storage: Storage
    ): FeatureToggleManagerProvider = CachedFeatureToggleManagerProvider(
            merchantMemCache = merchantMemCache,
            storage = storage,
            backendApi = backendApi,
            sdkBuildType = sdkBuildType,
            overrideMemCache = overrideMemCache
    )

    @Provides
    @Singleton
    open fun storage(): Storage = throw NotImplementedError("Provide native platform implementation")
}
