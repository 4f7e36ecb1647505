/*
 * Supplies the in-memory cache that maps each FeatureToggle to a Boolean override, built by
 * CachesModule.featureToggleOverrideMemCache from the SdkBuildType. get() resolves the build type
 * at call time and passes it to the static method, which rejects a null cache. The feature toggle
 * manager provider factory takes a cache of exactly this type as its override cache input.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.cache.MemoryCache;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.shared.helper.SdkBuildType;

import javax.inject.Provider;

public final class CachesModule_FeatureToggleOverrideMemCacheFactory implements Factory<MemoryCache<FeatureToggle, Boolean>> {
  private final CachesModule module;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  public CachesModule_FeatureToggleOverrideMemCacheFactory(CachesModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    this.module = module;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
  }

  @Override
  public MemoryCache<FeatureToggle, Boolean> get() {
    // sdkBuildTypeProvider.get() runs on every call, so the factory never holds a build type of
    // its own.
    return featureToggleOverrideMemCache(module, sdkBuildTypeProvider.get());
  }

  public static CachesModule_FeatureToggleOverrideMemCacheFactory create(CachesModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    return new CachesModule_FeatureToggleOverrideMemCacheFactory(module, sdkBuildTypeProvider);
  }

  public static MemoryCache<FeatureToggle, Boolean> featureToggleOverrideMemCache(
      CachesModule instance, SdkBuildType sdkBuildType) {
    // A null cache from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.featureToggleOverrideMemCache(sdkBuildType));
  }
}
