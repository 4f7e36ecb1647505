/*
 * Adapts ForceVoidTransactionService_Factory to the ForceVoidTransactionServiceFactory interface.
 * Callers pass ProviderOptions when they create a service, and the remaining dependencies come
 * from the providers held by the delegate.
 */
package io.mpos.shared.network.services;

import dagger.internal.InstanceFactory;

import io.mpos.provider.ProviderOptions;

import javax.inject.Provider;

public final class ForceVoidTransactionServiceFactory_Impl implements ForceVoidTransactionServiceFactory {
  private final ForceVoidTransactionService_Factory delegateFactory;

  ForceVoidTransactionServiceFactory_Impl(ForceVoidTransactionService_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ForceVoidTransactionService create(ProviderOptions providerOptions) {
    return delegateFactory.get(providerOptions);
  }

  public static Provider<ForceVoidTransactionServiceFactory> create(
      ForceVoidTransactionService_Factory delegateFactory) {
    // InstanceFactory wraps this single adapter, so every get() on the returned Provider yields
    // the same adapter object.
    return InstanceFactory.create(new ForceVoidTransactionServiceFactory_Impl(delegateFactory));
  }
}
