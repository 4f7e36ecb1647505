/*
 * Supplies an OnlineConfiguration through Dagger's Factory interface: get() resolves a
 * DefaultProvider and passes it to the static provideOnlineConfiguration, which delegates to
 * DefaultProviderModule.Companion.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.provider.configuration.OnlineConfiguration;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory implements Factory<OnlineConfiguration> {
  // Queried on every get() call, so reuse of one DefaultProvider depends on how this Provider is
  // scoped.
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public OnlineConfiguration get() {
    return provideOnlineConfiguration(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory(defaultProvider);
  }

  public static OnlineConfiguration provideOnlineConfiguration(DefaultProvider defaultProvider) {
    // checkNotNullFromProvides throws a NullPointerException if the companion yields null.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOnlineConfiguration(defaultProvider));
  }
}
