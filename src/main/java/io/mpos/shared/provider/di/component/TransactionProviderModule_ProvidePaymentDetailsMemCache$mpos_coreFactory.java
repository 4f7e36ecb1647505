/*
 * Supplies the string-keyed memory cache of PaymentDetails2 entries by calling the module's
 * providePaymentDetailsMemCache$mpos_core whenever get runs. The static methods allow creation and
 * provision without an instance, and a null return from the module ends in a NullPointerException
 * from checkNotNullFromProvides.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentDetails2;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory implements Factory<MemoryCache<String, PaymentDetails2>> {
  private final TransactionProviderModule module;

  public TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory(
      TransactionProviderModule module) {
    this.module = module;
  }

  // Nothing is stored here, so repeated calls reach the module method each time.
  @Override
  public MemoryCache<String, PaymentDetails2> get() {
    return providePaymentDetailsMemCache$mpos_core(module);
  }

  public static TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory create(
      TransactionProviderModule module) {
    return new TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory(module);
  }

  public static MemoryCache<String, PaymentDetails2> providePaymentDetailsMemCache$mpos_core(
      TransactionProviderModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePaymentDetailsMemCache$mpos_core());
  }
}
