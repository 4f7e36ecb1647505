/*
 * Supplies the string-keyed memory cache of TransactionRequest3 entries by calling the module's
 * provideTransactionMemCache$mpos_core whenever get runs. The static helpers allow creation and
 * provision without an instance, and a null return from the module ends in a NullPointerException
 * from checkNotNullFromProvides.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.TransactionRequest3;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory implements Factory<MemoryCache<String, TransactionRequest3>> {
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory(
      TransactionProviderModule module) {
    this.module = module;
  }

  // No result is kept between calls, so each call reaches the module method again.
  @Override
  public MemoryCache<String, TransactionRequest3> get() {
    return provideTransactionMemCache$mpos_core(module);
  }

  public static TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory create(
      TransactionProviderModule module) {
    return new TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory(module);
  }

  public static MemoryCache<String, TransactionRequest3> provideTransactionMemCache$mpos_core(
      TransactionProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionMemCache$mpos_core());
  }
}
