/*
 * Adapts AccessoryWorkflowProvider to the PaymentAccessoryWorkflowFactory interface: create hands
 * the payment accessory to the provider's createWorkflow, which builds a new AccessoryInfoWorkflow
 * on each call.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.InstanceFactory;

import io.mpos.accessories.payment.PaymentAccessory;

import javax.inject.Provider;

public final class AccessoryWorkflowFactoryImpl implements PaymentAccessoryWorkflowFactory {

  private final AccessoryWorkflowProvider workflowProvider;

  AccessoryWorkflowFactoryImpl(AccessoryWorkflowProvider workflowProvider) {
    this.workflowProvider = workflowProvider;
  }

  /**
   * Wraps one factory instance in a Dagger InstanceFactory, so every get() on the returned
   * Provider yields that same object.
   */
  public static Provider<PaymentAccessoryWorkflowFactory> create(
      AccessoryWorkflowProvider workflowProvider) {
    return InstanceFactory.create(new AccessoryWorkflowFactoryImpl(workflowProvider));
  }

  @Override
  public AccessoryInfoWorkflow create(PaymentAccessory paymentAccessory) {
    return workflowProvider.createWorkflow(paymentAccessory);
  }
}
