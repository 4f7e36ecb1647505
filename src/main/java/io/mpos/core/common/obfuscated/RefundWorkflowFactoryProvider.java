/*
 * Adapts a TransactionHandlerFactory to ParamsAwareFactory. create passes the caller's wrapper
 * provider to factory.get. The static create wraps one adapter instance in an InstanceFactory
 * provider.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class RefundWorkflowFactoryProvider implements ParamsAwareFactory {
  private final TransactionHandlerFactory factory;

  RefundWorkflowFactoryProvider(TransactionHandlerFactory factory) {
    this.factory = factory;
  }

  @Override
  public MagstripeRefundWorkflow create(MagstripeRefundWorkflow.MagstripeWrapperProvider wrapperProvider) {
    return factory.get(wrapperProvider);
  }

  public static Provider<ParamsAwareFactory> create(TransactionHandlerFactory factory) {
    return InstanceFactory.create(new RefundWorkflowFactoryProvider(factory));
  }
}
