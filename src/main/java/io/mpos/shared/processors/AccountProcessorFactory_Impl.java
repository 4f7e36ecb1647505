package io.mpos.shared.processors;

import dagger.internal.InstanceFactory;

import io.mpos.provider.ProviderMode;

import javax.inject.Provider;

/**
 * Assisted-injection entry point: callers supply only the provider mode, and the rest of the
 * constructor arguments come from the wrapped factory's providers.
 */
public final class AccountProcessorFactory_Impl implements AccountProcessorFactory {
  private final AccountProcessor_Factory delegateFactory;

  AccountProcessorFactory_Impl(AccountProcessor_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AccountProcessor create(ProviderMode providerMode) {
    // Every call builds a new AccountProcessor; nothing is kept per provider mode.
    return delegateFactory.get(providerMode);
  }

  public static Provider<AccountProcessorFactory> create(
      AccountProcessor_Factory delegateFactory) {
    // InstanceFactory wraps this single object, so every injection gets the same factory.
    return InstanceFactory.create(new AccountProcessorFactory_Impl(delegateFactory));
  }
}
