/*
 * Supplies the injected dependencies of AccessoryUpdateWorkflow and joins them with the per-update
 * arguments. get takes a value from each of the five providers on every call and passes everything
 * to newInstance, which calls the constructor in its parameter order. create and the constructor
 * only store the providers.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.Profiler;

import javax.inject.Provider;

public final class AccessoryUpdateWorkflowProviders {
  private final Provider<WhitelistCache> cacheProvider;
  private final Provider<ProviderOptions> optionsProvider;
  private final Provider<TransactionStateFactory> workflowContextProvider;
  private final Provider<Profiler> profilerProvider;
  private final Provider<PaymentAccessoryDisplay> promptRunnerProvider;

  public AccessoryUpdateWorkflowProviders(Provider<WhitelistCache> cacheProvider,
      Provider<ProviderOptions> optionsProvider,
      Provider<TransactionStateFactory> workflowContextProvider, Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplay> promptRunnerProvider) {
    this.cacheProvider = cacheProvider;
    this.optionsProvider = optionsProvider;
    this.workflowContextProvider = workflowContextProvider;
    this.profilerProvider = profilerProvider;
    this.promptRunnerProvider = promptRunnerProvider;
  }

  /**
   * The argument order here differs from get: the whitelist cache and options come between
   * operations and accessory, matching the workflow constructor.
   */
  public static AccessoryUpdateWorkflow newInstance(AccessoryOperations operations,
      WhitelistCache whitelistCache, ProviderOptions providerOptions,
      AbstractPaymentAccessory accessory, AccessoryUpdateCheckWorkflow updateStarter,
      TransactionStateFactory transactionStateFactory, Profiler profiler,
      PaymentAccessoryDisplay promptRunner) {
    return new AccessoryUpdateWorkflow(operations, whitelistCache, providerOptions, accessory, updateStarter, transactionStateFactory, profiler, promptRunner);
  }

  public static AccessoryUpdateWorkflowProviders create(
      Provider<WhitelistCache> cacheProvider, Provider<ProviderOptions> optionsProvider,
      Provider<TransactionStateFactory> workflowContextProvider, Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplay> promptRunnerProvider) {
    return new AccessoryUpdateWorkflowProviders(cacheProvider, optionsProvider, workflowContextProvider, profilerProvider, promptRunnerProvider);
  }

  /**
   * Each call builds a new workflow, and that workflow registers on the event bus as part of its
   * construction.
   */
  public AccessoryUpdateWorkflow get(final AccessoryOperations operations,
      final AbstractPaymentAccessory accessory, final AccessoryUpdateCheckWorkflow updateStarter) {
    return newInstance(operations, cacheProvider.get(), optionsProvider.get(), accessory, updateStarter, workflowContextProvider.get(), profilerProvider.get(), promptRunnerProvider.get());
  }
}
