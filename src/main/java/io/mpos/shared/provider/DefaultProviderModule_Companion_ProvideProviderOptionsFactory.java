/*
 * Supplies ProviderOptions through Dagger's Factory interface by resolving an
 * io.mpos.provider.Provider and passing it to
 * DefaultProviderModule.Companion.provideProviderOptions.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.provider.ProviderOptions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultProviderModule_Companion_ProvideProviderOptionsFactory implements Factory<ProviderOptions> {
  // The element type is fully qualified because the simple name Provider already refers to
  // javax.inject.Provider in this file.
  private final Provider<io.mpos.provider.Provider> providerProvider;

  public DefaultProviderModule_Companion_ProvideProviderOptionsFactory(
      Provider<io.mpos.provider.Provider> providerProvider) {
    this.providerProvider = providerProvider;
  }

  @Override
  public ProviderOptions get() {
    return provideProviderOptions(providerProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideProviderOptionsFactory create(
      Provider<io.mpos.provider.Provider> providerProvider) {
    return new DefaultProviderModule_Companion_ProvideProviderOptionsFactory(providerProvider);
  }

  public static ProviderOptions provideProviderOptions(io.mpos.provider.Provider provider) {
    // The static form lets a caller that already holds a Provider get its options directly; a null
    // result throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideProviderOptions(provider));
  }
}
