/*
 * Builds a MetricsBackendGateway by passing an SdkBackendApi and a String-keyed MemoryCache of
 * CacheableMerchantSecret values to MetricsModule. get() fetches both dependencies from their
 * providers on each call and forwards them to the static method, which invokes the module and
 * refuses a null result. Its output type is one of the inputs taken by
 * MetricsModule_ProvideMetricsSenderFeature in this package.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.MetricsBackendGateway;

import javax.inject.Provider;

public final class MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory implements Factory<MetricsBackendGateway> {
  private final MetricsModule module;

  private final Provider<SdkBackendApi> sdkBackendApiProvider;

  /**
   * Supplies the String-keyed cache; this factory only forwards it and never reads or writes
   * entries.
   */
  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  public MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory(
      MetricsModule module,
      Provider<SdkBackendApi> sdkBackendApiProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider) {
    this.module = module;
    this.sdkBackendApiProvider = sdkBackendApiProvider;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
  }

  @Override
  public MetricsBackendGateway get() {
    // Each call resolves both providers again, so this class keeps no gateway between calls.
    return provideMetricsBackendGateway$mpos_core(module, sdkBackendApiProvider.get(), merchantMemCacheProvider.get());
  }

  public static MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory create(
      MetricsModule module,
      Provider<SdkBackendApi> sdkBackendApiProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider) {
    return new MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory(module, sdkBackendApiProvider, merchantMemCacheProvider);
  }

  public static MetricsBackendGateway provideMetricsBackendGateway$mpos_core(
      MetricsModule instance, SdkBackendApi sdkBackendApi,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache) {
    // A null from the module becomes a NullPointerException here rather than a null binding.
    return Preconditions.checkNotNullFromProvides(instance.provideMetricsBackendGateway$mpos_core(sdkBackendApi, merchantMemCache));
  }
}
