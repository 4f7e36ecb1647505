/*
 * Adapts AccessoryUpdateWorkflowProviders to the AccessoryUpdateDelegateWorkflowFactory interface,
 * so callers can create an AccessoryUpdateWorkflow from only the per-update arguments.
 * createProvider wraps one instance in a Dagger InstanceFactory, which returns that same instance
 * every time.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.InstanceFactory;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

public final class AccessoryUpdateWorkflowFactoryImpl implements AccessoryUpdateDelegateWorkflowFactory {
  private final AccessoryUpdateWorkflowProviders factory;

  AccessoryUpdateWorkflowFactoryImpl(AccessoryUpdateWorkflowProviders factory) {
    this.factory = factory;
  }

  public static Provider<AccessoryUpdateDelegateWorkflowFactory> createProvider(AccessoryUpdateWorkflowProviders factory) {
    return InstanceFactory.create(new AccessoryUpdateWorkflowFactoryImpl(factory));
  }

  @Override
  public AccessoryUpdateWorkflow create(AccessoryOperations operations,
      AbstractPaymentAccessory accessory, AccessoryUpdateCheckWorkflow updateStarter) {
    return factory.get(operations, accessory, updateStarter);
  }
}
