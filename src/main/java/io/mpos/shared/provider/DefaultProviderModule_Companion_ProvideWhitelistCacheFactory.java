/*
 * Supplies a WhitelistCache through Dagger's Factory interface: get() resolves a DefaultProvider
 * and passes it to DefaultProviderModule.Companion.provideWhitelistCache.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.cache.WhitelistCache;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultProviderModule_Companion_ProvideWhitelistCacheFactory implements Factory<WhitelistCache> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideWhitelistCacheFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public WhitelistCache get() {
    return provideWhitelistCache(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideWhitelistCacheFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideWhitelistCacheFactory(defaultProvider);
  }

  public static WhitelistCache provideWhitelistCache(DefaultProvider defaultProvider) {
    // checkNotNullFromProvides throws a NullPointerException when the companion returns null, so
    // no null cache is injected.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideWhitelistCache(defaultProvider));
  }
}
