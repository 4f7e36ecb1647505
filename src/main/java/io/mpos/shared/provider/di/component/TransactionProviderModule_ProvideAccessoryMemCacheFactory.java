/*
 * Supplies the string-keyed memory cache of payment accessories by calling
 * provideAccessoryMemCache on the wrapped TransactionProviderModule each time get runs. The static
 * create and provideAccessoryMemCache let callers build the factory or run the provision without
 * an instance. If the module returns null, Dagger's checkNotNullFromProvides throws a
 * NullPointerException.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.cache.MemoryCache;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideAccessoryMemCacheFactory implements Factory<MemoryCache<String, AbstractPaymentAccessory>> {
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvideAccessoryMemCacheFactory(TransactionProviderModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, AbstractPaymentAccessory> get() {
    return provideAccessoryMemCache(module);
  }

  public static TransactionProviderModule_ProvideAccessoryMemCacheFactory create(
      TransactionProviderModule module) {
    return new TransactionProviderModule_ProvideAccessoryMemCacheFactory(module);
  }

  public static MemoryCache<String, AbstractPaymentAccessory> provideAccessoryMemCache(
      TransactionProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideAccessoryMemCache());
  }
}
