/*
 * Creates AccountProcessor instances for assisted injection. Each get call takes the provider mode
 * from the caller, fetches the ProviderFactory from the held provider, and hands both to
 * newInstance.
 */
package io.mpos.shared.processors;

import io.mpos.core.common.obfuscated.ProviderFactory;
import io.mpos.provider.ProviderMode;

import javax.inject.Provider;

/**
 * Holds the provider for the injected dependency, and takes the provider mode per call, because
 * it is assisted.
 */
public final class AccountProcessor_Factory {
  private final Provider<ProviderFactory> payworksAccountProcessorFactoryProvider;

  public AccountProcessor_Factory(
      Provider<ProviderFactory> payworksAccountProcessorFactoryProvider) {
    this.payworksAccountProcessorFactoryProvider = payworksAccountProcessorFactoryProvider;
  }

  public AccountProcessor get(ProviderMode providerMode) {
    // The dependency is fetched from the provider on every call, not once at construction, so
    // whether instances are shared is left to that provider.
    return newInstance(providerMode, payworksAccountProcessorFactoryProvider.get());
  }

  public static AccountProcessor_Factory create(
      Provider<ProviderFactory> payworksAccountProcessorFactoryProvider) {
    return new AccountProcessor_Factory(payworksAccountProcessorFactoryProvider);
  }

  public static AccountProcessor newInstance(ProviderMode providerMode,
      ProviderFactory payworksAccountProcessorFactory) {
    return new AccountProcessor(providerMode, payworksAccountProcessorFactory);
  }
}
