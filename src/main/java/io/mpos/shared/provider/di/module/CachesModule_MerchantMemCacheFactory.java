/*
 * Supplies the in-memory cache from String keys to CacheableMerchantSecret values by calling
 * CachesModule.merchantMemCache(), which takes no inputs. The feature toggle manager provider
 * factory asks for this same cache type as its merchantMemCache argument.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;

public final class CachesModule_MerchantMemCacheFactory implements Factory<MemoryCache<String, CacheableMerchantSecret>> {
  private final CachesModule module;

  public CachesModule_MerchantMemCacheFactory(CachesModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, CacheableMerchantSecret> get() {
    return merchantMemCache(module);
  }

  public static CachesModule_MerchantMemCacheFactory create(CachesModule module) {
    return new CachesModule_MerchantMemCacheFactory(module);
  }

  public static MemoryCache<String, CacheableMerchantSecret> merchantMemCache(CachesModule instance) {
    // A null result from the module ends in a NullPointerException rather than an empty cache.
    return Preconditions.checkNotNullFromProvides(instance.merchantMemCache());
  }
}
