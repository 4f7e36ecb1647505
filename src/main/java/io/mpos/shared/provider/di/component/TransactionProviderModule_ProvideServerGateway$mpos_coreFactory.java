/*
 * Assembles the TerminalGateway from the backend API and four string-keyed memory caches, which
 * hold accessories, merchant secrets, transaction requests and payment details. The constructor
 * stores one provider per dependency. get pulls a value from each provider in that fixed order and
 * hands them to the static provideServerGateway$mpos_core. That method calls the module's method
 * and throws a NullPointerException if it returns null. create and the static method allow
 * building or providing without going through get.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentDetails2;
import io.mpos.core.common.obfuscated.TerminalGateway;
import io.mpos.core.common.obfuscated.TransactionRequest3;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideServerGateway$mpos_coreFactory implements Factory<TerminalGateway> {
  private final TransactionProviderModule module;

  private final Provider<SdkBackendApi> backendApiProvider;

  // The accessory, transaction and payment-details cache providers also feed the TerminalGateway2
  // factory, so both gateways work on the same cache objects whenever those providers return a
  // shared instance.
  private final Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider;

  // Of the two gateway factories, only this one receives the merchant-secret cache; the
  // TransactionProvider factory takes it as well.
  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  private final Provider<MemoryCache<String, TransactionRequest3>> transactionMemCacheProvider;

  private final Provider<MemoryCache<String, PaymentDetails2>> paymentDetailsMemCacheProvider;

  public TransactionProviderModule_ProvideServerGateway$mpos_coreFactory(
      TransactionProviderModule module, Provider<SdkBackendApi> backendApiProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<String, TransactionRequest3>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentDetails2>> paymentDetailsMemCacheProvider) {
    this.module = module;
    this.backendApiProvider = backendApiProvider;
    this.accessoryMemCacheProvider = accessoryMemCacheProvider;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.paymentDetailsMemCacheProvider = paymentDetailsMemCacheProvider;
  }

  // All five providers are resolved on every call and nothing is kept, so each call runs the
  // module method again.
  @Override
  public TerminalGateway get() {
    return provideServerGateway$mpos_core(module, backendApiProvider.get(), accessoryMemCacheProvider.get(), merchantMemCacheProvider.get(), transactionMemCacheProvider.get(), paymentDetailsMemCacheProvider.get());
  }

  public static TransactionProviderModule_ProvideServerGateway$mpos_coreFactory create(
      TransactionProviderModule module, Provider<SdkBackendApi> backendApiProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<String, TransactionRequest3>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentDetails2>> paymentDetailsMemCacheProvider) {
    return new TransactionProviderModule_ProvideServerGateway$mpos_coreFactory(module, backendApiProvider, accessoryMemCacheProvider, merchantMemCacheProvider, transactionMemCacheProvider, paymentDetailsMemCacheProvider);
  }

  // Each cache parameter has a different value type, so putting two caches in the wrong positions
  // fails to compile instead of miswiring them.
  public static TerminalGateway provideServerGateway$mpos_core(TransactionProviderModule instance,
      SdkBackendApi backendApi,
      MemoryCache<String, AbstractPaymentAccessory> accessoryMemCache,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache,
      MemoryCache<String, TransactionRequest3> transactionMemCache,
      MemoryCache<String, PaymentDetails2> paymentDetailsMemCache) {
    return Preconditions.checkNotNullFromProvides(instance.provideServerGateway$mpos_core(backendApi, accessoryMemCache, merchantMemCache, transactionMemCache, paymentDetailsMemCache));
  }
}
