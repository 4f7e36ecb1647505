/*
 * Implements PaymentChargeRefundWorkflowFactory by forwarding create to
 * PaymentChargeRefundWorkflow_Factory.get, passing the available interfaces and the start-over
 * flag unchanged.
 */
package io.mpos.shared.workflows;

import dagger.internal.InstanceFactory;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

import java.util.EnumSet;

import javax.inject.Provider;

public final class PaymentChargeRefundWorkflowFactory_Impl implements PaymentChargeRefundWorkflowFactory {
  private final PaymentChargeRefundWorkflow_Factory delegateFactory;

  PaymentChargeRefundWorkflowFactory_Impl(PaymentChargeRefundWorkflow_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PaymentChargeRefundWorkflow create(EnumSet<AbstractCardProcessingModule.ActiveInterface> availableInterfaces,
      boolean startOver) {
    return delegateFactory.get(availableInterfaces, startOver);
  }

  public static Provider<PaymentChargeRefundWorkflowFactory> create(
      PaymentChargeRefundWorkflow_Factory delegateFactory) {
    // InstanceFactory wraps this one factory object, so every get() on the returned Provider gives
    // the same instance.
    return InstanceFactory.create(new PaymentChargeRefundWorkflowFactory_Impl(delegateFactory));
  }
}
