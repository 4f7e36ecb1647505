/*
 * Supplies an OnlineTransactionProcessor through Dagger's Factory interface: get() resolves a
 * DefaultProvider and passes it to DefaultProviderModule.Companion.provideTransactionProcessor.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.processors.OnlineTransactionProcessor;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultProviderModule_Companion_ProvideTransactionProcessorFactory implements Factory<OnlineTransactionProcessor> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideTransactionProcessorFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public OnlineTransactionProcessor get() {
    // Each call asks the companion anew; whether the processor is shared depends on the companion
    // and on the scoping of the DefaultProvider binding.
    return provideTransactionProcessor(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideTransactionProcessorFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideTransactionProcessorFactory(defaultProvider);
  }

  public static OnlineTransactionProcessor provideTransactionProcessor(
      DefaultProvider defaultProvider) {
    // A null processor from the companion is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideTransactionProcessor(defaultProvider));
  }
}
