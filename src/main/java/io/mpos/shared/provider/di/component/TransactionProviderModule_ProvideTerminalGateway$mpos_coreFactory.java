/*
 * Assembles the TerminalGateway2 from the PlatformToolkit and three string-keyed memory caches,
 * which hold accessories, transaction requests and payment details. get resolves the four
 * providers in constructor order and passes the values to the static
 * provideTerminalGateway$mpos_core. That method delegates to the module and throws a
 * NullPointerException if the result is null. Unlike the server-gateway factory, this one takes no
 * backend API and no merchant-secret cache.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.PaymentDetails2;
import io.mpos.core.common.obfuscated.TerminalGateway2;
import io.mpos.core.common.obfuscated.TransactionRequest3;
import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory implements Factory<TerminalGateway2> {
  private final TransactionProviderModule module;

  // The platform toolkit fills the place that the backend API holds in the server-gateway factory.
  private final Provider<PlatformToolkit> platformToolkitProvider;

  // These three cache providers match those given to the server-gateway factory, so any sharing
  // between the two gateways comes from what the providers return.
  private final Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider;

  private final Provider<MemoryCache<String, TransactionRequest3>> transactionMemCacheProvider;

  private final Provider<MemoryCache<String, PaymentDetails2>> paymentDetailsMemCacheProvider;

  public TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory(
      TransactionProviderModule module, Provider<PlatformToolkit> platformToolkitProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, TransactionRequest3>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentDetails2>> paymentDetailsMemCacheProvider) {
    this.module = module;
    this.platformToolkitProvider = platformToolkitProvider;
    this.accessoryMemCacheProvider = accessoryMemCacheProvider;
    this.transactionMemCacheProvider = transactionMemCacheProvider;
    this.paymentDetailsMemCacheProvider = paymentDetailsMemCacheProvider;
  }

  // Every provider is asked again on each call, so instance reuse is decided by the providers and
  // the module, not here.
  @Override
  public TerminalGateway2 get() {
    return provideTerminalGateway$mpos_core(module, platformToolkitProvider.get(), accessoryMemCacheProvider.get(), transactionMemCacheProvider.get(), paymentDetailsMemCacheProvider.get());
  }

  public static TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory create(
      TransactionProviderModule module, Provider<PlatformToolkit> platformToolkitProvider,
      Provider<MemoryCache<String, AbstractPaymentAccessory>> accessoryMemCacheProvider,
      Provider<MemoryCache<String, TransactionRequest3>> transactionMemCacheProvider,
      Provider<MemoryCache<String, PaymentDetails2>> paymentDetailsMemCacheProvider) {
    return new TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory(module, platformToolkitProvider, accessoryMemCacheProvider, transactionMemCacheProvider, paymentDetailsMemCacheProvider);
  }

  // The argument order follows the module's method. Each dependency has a distinct type, so a
  // misplaced argument is rejected at compile time.
  public static TerminalGateway2 provideTerminalGateway$mpos_core(
      TransactionProviderModule instance, PlatformToolkit platformToolkit,
      MemoryCache<String, AbstractPaymentAccessory> accessoryMemCache,
      MemoryCache<String, TransactionRequest3> transactionMemCache,
      MemoryCache<String, PaymentDetails2> paymentDetailsMemCache) {
    return Preconditions.checkNotNullFromProvides(instance.provideTerminalGateway$mpos_core(platformToolkit, accessoryMemCache, transactionMemCache, paymentDetailsMemCache));
  }
}
