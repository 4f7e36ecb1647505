/*
 * Supplies an OfflineConfiguration through Dagger's Factory interface: get() resolves a
 * DefaultProvider from the held Provider and passes it to the static provideOfflineConfiguration,
 * which delegates to DefaultProviderModule.Companion.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.provider.configuration.OfflineConfiguration;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory implements Factory<OfflineConfiguration> {
  // Queried on every get() call, so whether the same DefaultProvider comes back depends on how
  // this Provider is scoped.
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public OfflineConfiguration get() {
    return provideOfflineConfiguration(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory(defaultProvider);
  }

  public static OfflineConfiguration provideOfflineConfiguration(DefaultProvider defaultProvider) {
    // checkNotNullFromProvides throws a NullPointerException when the companion returns null, so
    // null never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOfflineConfiguration(defaultProvider));
  }
}
