package io.mpos.core.common.obfuscated;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Adapts PaymentWorkflowFactory3 to the ProcessorFactory interface so the receipt applier can be
 * supplied per call while the other dependencies come from injection.
 */
public final class PaymentWorkflowFactoryProvider implements ProcessorFactory {
  private final PaymentWorkflowFactory3 factory;

  PaymentWorkflowFactoryProvider(PaymentWorkflowFactory3 factory) {
    this.factory = factory;
  }

  @Override
  public FullEmvPaymentWorkflow create(ReceiptDetailsApplier receiptDetailsApplier) {
    // Each call builds a new workflow with fresh values from the factory's providers.
    return factory.createWorkflow(receiptDetailsApplier);
  }

  public static Provider<ProcessorFactory> create(PaymentWorkflowFactory3 factory) {
    // The adapter itself is a fixed instance; only the workflows it creates differ per call.
    return InstanceFactory.create(new PaymentWorkflowFactoryProvider(factory));
  }
}
