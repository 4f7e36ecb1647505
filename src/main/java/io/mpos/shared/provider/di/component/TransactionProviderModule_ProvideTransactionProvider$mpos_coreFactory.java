/*
 * Builds the TransactionProvider from the merchant id and secret, the provider mode, the
 * merchant-secret and transaction caches, a PaymentFeature and a MainScopeProvider. The
 * constructor stores one provider per input. get resolves all seven in a fixed order and passes
 * the values to the static provideTransactionProvider$mpos_core. That method calls the module and
 * throws a NullPointerException if it returns null. create and the static method allow building or
 * providing without going through get.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentFeature;
import io.mpos.core.common.obfuscated.TransactionRequest3;
import io.mpos.platform.MainScopeProvider;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.TransactionProvider;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory implements Factory<TransactionProvider> {
  private final TransactionProviderModule module;

  // The merchant id and merchant secret both come from Provider<String>, so the compiler cannot
  // catch them being swapped. Keep the order id, then secret, in the constructor, create, get and
  // the static method.
  private final Provider<String> merchantIdProvider;

  private final Provider<String> merchantSecretProvider;

  private final Provider<ProviderMode> providerModeProvider;

  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  // When this is wired to the PaymentFeature factory in this package, building a
  // TransactionProvider also resolves both gateways and the caches they need.
  private final Provider<PaymentFeature> featureProvider;

  // The same transaction cache type is given to both gateway factories, so the provider and the
  // gateways share one cache whenever its provider returns a single instance.
  private final Provider<MemoryCache<String, TransactionRequest3>> transactionMemCacheProvider;

  private final Provider<MainScopeProvider> mainScopeProvider;

  public TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory(
      TransactionProviderModule module, Provider<String> merchantIdProvider,
      Provider<String> merchantSecretProvider, Provider<ProviderMode> providerModeProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<PaymentFeature> featureProvider,
      Provider<MemoryCache<String, TransactionRequest3>> transactionMemCacheProvider,
      Provider<MainScopeProvider> mainScopeProvider) {
    this.module = module;
    this.merchantIdProvider = merchantIdProvider;
    this.merchantSecretProvider = merchantSecretProvider;
    this.providerModeProvider = providerModeProvider;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.featureProvider = featureProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.mainScopeProvider = mainScopeProvider;
  }

  // All seven providers are resolved on every call and the factory keeps no result, so each call
  // runs the module's provision again.
  @Override
  public TransactionProvider get() {
    return provideTransactionProvider$mpos_core(module, merchantIdProvider.get(), merchantSecretProvider.get(), providerModeProvider.get(), merchantMemCacheProvider.get(), featureProvider.get(), transactionMemCacheProvider.get(), mainScopeProvider.get());
  }

  public static TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory create(
      TransactionProviderModule module, Provider<String> merchantIdProvider,
      Provider<String> merchantSecretProvider, Provider<ProviderMode> providerModeProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<PaymentFeature> featureProvider,
      Provider<MemoryCache<String, TransactionRequest3>> transactionMemCacheProvider,
      Provider<MainScopeProvider> mainScopeProvider) {
    return new TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory(module, merchantIdProvider, merchantSecretProvider, providerModeProvider, merchantMemCacheProvider, featureProvider, transactionMemCacheProvider, mainScopeProvider);
  }

  // Apart from the two String parameters, every argument has a distinct type. Only the merchant id
  // and secret depend on their position to reach the module correctly.
  public static TransactionProvider provideTransactionProvider$mpos_core(
      TransactionProviderModule instance, String merchantId, String merchantSecret,
      ProviderMode providerMode,
      MemoryCache<String, CacheableMerchantSecret> merchantMemCache, PaymentFeature feature,
      MemoryCache<String, TransactionRequest3> transactionMemCache, MainScopeProvider mainScopeProvider) {
    return Preconditions.checkNotNullFromProvides(instance.provideTransactionProvider$mpos_core(merchantId, merchantSecret, providerMode, merchantMemCache, feature, transactionMemCache, mainScopeProvider));
  }
}
