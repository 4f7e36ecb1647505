/*
 * Supplies a ReceiptProvider through Dagger's Factory interface: get() resolves a DefaultProvider
 * and passes it to DefaultProviderModule.Companion.provideReceiptFactory.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.ReceiptProvider;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultProviderModule_Companion_ProvideReceiptFactoryFactory implements Factory<ReceiptProvider> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideReceiptFactoryFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public ReceiptProvider get() {
    return provideReceiptFactory(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideReceiptFactoryFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideReceiptFactoryFactory(defaultProvider);
  }

  public static ReceiptProvider provideReceiptFactory(DefaultProvider defaultProvider) {
    // The companion method is named provideReceiptFactory but returns a ReceiptProvider; a null
    // result throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideReceiptFactory(defaultProvider));
  }
}
