/*
 * Supplies the FeatureToggleManager by combining a FeatureToggleManagerProvider with
 * ProviderOptions through FeatureToggleManagerModule.provideFeatureToggleManager. The
 * FeatureToggleManagerProvider input is the type built by the FeatureToggleManagerProviderModule
 * factory. Resolving it can therefore pull in that factory's caches, build type, backend API and
 * storage. The static method accepts ready values for callers that already hold both.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.provider.ProviderOptions;

import javax.inject.Provider;

public final class FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory implements Factory<FeatureToggleManager> {
  private final FeatureToggleManagerModule module;

  /**
   * Despite the field name, this yields FeatureToggleManagerProvider objects, not
   * FeatureToggleManager instances.
   */
  private final Provider<FeatureToggleManagerProvider> featureToggleManagerProvider;

  private final Provider<ProviderOptions> providerOptionsProvider;

  public FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory(
      FeatureToggleManagerModule module,
      Provider<FeatureToggleManagerProvider> featureToggleManagerProvider,
      Provider<ProviderOptions> providerOptionsProvider) {
    this.module = module;
    this.featureToggleManagerProvider = featureToggleManagerProvider;
    this.providerOptionsProvider = providerOptionsProvider;
  }

  @Override
  public FeatureToggleManager get() {
    // Both providers are resolved on every call, the manager provider before the options.
    return provideFeatureToggleManager(module, featureToggleManagerProvider.get(), providerOptionsProvider.get());
  }

  public static FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory create(
      FeatureToggleManagerModule module,
      Provider<FeatureToggleManagerProvider> featureToggleManagerProvider,
      Provider<ProviderOptions> providerOptionsProvider) {
    return new FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory(module, featureToggleManagerProvider, providerOptionsProvider);
  }

  public static FeatureToggleManager provideFeatureToggleManager(FeatureToggleManagerModule instance,
      FeatureToggleManagerProvider featureToggleManagerProvider,
      ProviderOptions providerOptions) {
    // Null from the module throws NullPointerException instead of returning an absent manager.
    return Preconditions.checkNotNullFromProvides(instance.provideFeatureToggleManager(featureToggleManagerProvider, providerOptions));
  }
}
