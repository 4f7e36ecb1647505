package io.mpos.core.common.obfuscated;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Adapts FullEmvPaymentWorkflow_Factory to the ProcessorFactory interface so the receipt applier can be
 * supplied per call while the other dependencies come from injection.
 */
public final class PaymentWorkflowFactoryProvider implements ProcessorFactory {
  private final FullEmvPaymentWorkflow_Factory factory;

  PaymentWorkflowFactoryProvider(FullEmvPaymentWorkflow_Factory factory) {
    this.factory = factory;
  }

  @Override
  public FullEmvPaymentWorkflow create(ReceiptDetailsApplier receiptDetailsApplier) {
    // Each call builds a new workflow with fresh values from the factory's providers.
    return factory.createWorkflow(receiptDetailsApplier);
  }

  public static Provider<ProcessorFactory> create(FullEmvPaymentWorkflow_Factory factory) {
    // The adapter itself is a fixed instance; only the workflows it creates differ per call.
    return InstanceFactory.create(new PaymentWorkflowFactoryProvider(factory));
  }
}
