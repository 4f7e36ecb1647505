/*
 * Builds AccessoryInfoWorkflow objects. createWorkflow resolves the TransactionStateFactory and
 * Profiler providers on each call and passes them, together with the given payment accessory, to
 * the static create that runs the constructor.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.helper.Profiler;

import javax.inject.Provider;

/**
 * Creates {@link AccessoryInfoWorkflow} instances from the provided dependencies and the assisted
 * payment accessory.
 */
public final class AccessoryWorkflowProvider {

  private final Provider<TransactionStateFactory> contextProvider;

  private final Provider<Profiler> profilerProvider;

  public AccessoryWorkflowProvider(
      Provider<TransactionStateFactory> contextProvider, Provider<Profiler> profilerProvider) {

    this.contextProvider = contextProvider;
    this.profilerProvider = profilerProvider;
  }

  /**
   * Skips the providers entirely; callers that already hold the context and profiler can build a
   * workflow without a provider instance.
   */
  public static AccessoryInfoWorkflow create(PaymentAccessory paymentAccessory, TransactionStateFactory context, Profiler profiler) {
    return new AccessoryInfoWorkflow(paymentAccessory, context, profiler);
  }

  public static AccessoryWorkflowProvider create(
      Provider<TransactionStateFactory> contextProvider, Provider<Profiler> profilerProvider) {
    return new AccessoryWorkflowProvider(contextProvider, profilerProvider);
  }

  /**
   * Each call gets a new workflow, and each call runs get() on both providers, so sharing of
   * context or profiler depends on their scoping.
   */
  public AccessoryInfoWorkflow createWorkflow(PaymentAccessory paymentAccessory) {
    return create(
        paymentAccessory, contextProvider.get(), profilerProvider.get());
  }
}
