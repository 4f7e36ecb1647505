/*
 * Supplies an OfflineTransactionProcessor through Dagger's Factory interface: get() resolves a
 * DefaultProvider and passes it to the static provideOfflineTransactionProcessor, which asks
 * DefaultProviderModule.Companion for the processor.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.processors.OfflineTransactionProcessor;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory implements Factory<OfflineTransactionProcessor> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public OfflineTransactionProcessor get() {
    // Each call resolves the DefaultProvider again and asks the companion again; no processor is
    // cached in this class.
    return provideOfflineTransactionProcessor(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory(defaultProvider);
  }

  public static OfflineTransactionProcessor provideOfflineTransactionProcessor(
      DefaultProvider defaultProvider) {
    // A null processor from the companion becomes a NullPointerException here rather than a null
    // injection.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOfflineTransactionProcessor(defaultProvider));
  }
}
