/*
 * Supplies the FeatureToggleManagerProvider, the binding in this package with the most inputs: the
 * merchant secret cache, the toggle override cache, the SDK build type, the backend API and toggle
 * Storage. get() resolves all five providers in that fixed order and passes the results to
 * FeatureToggleManagerProviderModule.provideFeatureToggleManagerProvider. Callers with ready
 * values can call the static method directly. Each input matches a type bound by another factory
 * shown here: the two CachesModule caches, the SdkBackendApi binding in HttpServiceWrapperModule,
 * and this module's own storage binding.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.featuretoggles.Storage;
import io.mpos.shared.helper.SdkBuildType;

import javax.inject.Provider;

public final class FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory implements Factory<FeatureToggleManagerProvider> {
  private final FeatureToggleManagerProviderModule module;

  /**
   * Cache of CacheableMerchantSecret values keyed by String, the type
   * CachesModule.merchantMemCache binds.
   */
  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  /**
   * Per-toggle Boolean overrides, matching the type of CachesModule.featureToggleOverrideMemCache.
   */
  private final Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  /**
   * Typed as SdkBackendApi, so it is filled by the provideBackendApi$mpos_core binding rather than
   * by a PayworksBackendApi directly.
   */
  private final Provider<SdkBackendApi> backendApiProvider;

  /**
   * Toggle Storage, matching the type the storage() binding of the same module returns.
   */
  private final Provider<Storage> storageProvider;

  public FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory(
      FeatureToggleManagerProviderModule module,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider,
      Provider<SdkBuildType> sdkBuildTypeProvider, Provider<SdkBackendApi> backendApiProvider,
      Provider<Storage> storageProvider) {
    this.module = module;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.overrideMemCacheProvider = overrideMemCacheProvider;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
    this.backendApiProvider = backendApiProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public FeatureToggleManagerProvider get() {
    // All five get() calls finish before the module method runs, so a failing dependency stops
    // construction before the module is called.
    return provideFeatureToggleManagerProvider(module, merchantMemCacheProvider.get(), overrideMemCacheProvider.get(), sdkBuildTypeProvider.get(), backendApiProvider.get(), storageProvider.get());
  }

  public static FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory create(
      FeatureToggleManagerProviderModule module,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider,
      Provider<SdkBuildType> sdkBuildTypeProvider, Provider<SdkBackendApi> backendApiProvider,
      Provider<Storage> storageProvider) {
    return new FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory(module, merchantMemCacheProvider, overrideMemCacheProvider, sdkBuildTypeProvider, backendApiProvider, storageProvider);
  }

  public static FeatureToggleManagerProvider provideFeatureToggleManagerProvider(
      FeatureToggleManagerProviderModule instance,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache,
      MemoryCache<FeatureToggle, Boolean> overrideMemCache, SdkBuildType sdkBuildType,
      SdkBackendApi backendApi, Storage storage) {
    // A null manager provider from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideFeatureToggleManagerProvider(merchantMemCache, overrideMemCache, sdkBuildType, backendApi, storage));
  }
}
