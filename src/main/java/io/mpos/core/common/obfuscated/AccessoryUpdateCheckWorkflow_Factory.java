/*
 * Builds AccessoryUpdateCheckWorkflow objects by combining seven injected dependencies, each held
 * as a javax.inject Provider, with two arguments supplied per call. The constructor, or the static
 * create that takes providers, stores the seven providers. createWorkflow then calls get() on each
 * one and passes the results, along with the accessory operations and the payment accessory, to
 * the static create that runs the workflow constructor. Because get() runs on every createWorkflow
 * call, whether two workflows share a dependency instance depends on how each Provider is scoped.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

import javax.inject.Provider;

/**
 * Creates {@link AccessoryUpdateCheckWorkflow} instances from the provided dependencies and the
 * assisted accessory arguments.
 */
public final class AccessoryUpdateCheckWorkflow_Factory {

  private final Provider<LegacyOfflineStorageManager> storageManagerProvider;

  private final Provider<OnlineConfiguration> onlineConfigurationProvider;

  private final Provider<OfflineConfiguration> offlineConfigurationProvider;

  /**
   * Supplies the OfflineConfigurationLoader that fills the workflow's workflowState parameter.
   */
  private final Provider<OfflineConfigurationLoader> workflowStateProvider;

  private final Provider<TransactionStateFactory> workflowContextProvider;

  private final Provider<Profiler> profilerProvider;

  /**
   * Supplies the PaymentAccessoryDisplay that fills the workflow's workflowSettings parameter.
   */
  private final Provider<PaymentAccessoryDisplay> workflowSettingsProvider;

  public AccessoryUpdateCheckWorkflow_Factory(
      Provider<LegacyOfflineStorageManager> storageManagerProvider,
      Provider<OnlineConfiguration> onlineConfigurationProvider,
      Provider<OfflineConfiguration> offlineConfigurationProvider,
      Provider<OfflineConfigurationLoader> workflowStateProvider,
      Provider<TransactionStateFactory> workflowContextProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplay> workflowSettingsProvider) {

    this.storageManagerProvider = storageManagerProvider;
    this.onlineConfigurationProvider = onlineConfigurationProvider;
    this.offlineConfigurationProvider = offlineConfigurationProvider;
    this.workflowStateProvider = workflowStateProvider;
    this.workflowContextProvider = workflowContextProvider;
    this.profilerProvider = profilerProvider;
    this.workflowSettingsProvider = workflowSettingsProvider;
  }

  /**
   * Builds a workflow directly from resolved values, with no providers involved. The argument
   * order must match the workflow constructor: accessoryOperations comes first, and
   * paymentAccessory is sixth, between workflowState and workflowContext.
   */
  public static AccessoryUpdateCheckWorkflow create(AccessoryOperations accessoryOperations,LegacyOfflineStorageManager storageManager,
                                                                OnlineConfiguration onlineConfiguration,
                                                                OfflineConfiguration offlineConfiguration,
                                                                OfflineConfigurationLoader workflowState,
                                                                AbstractPaymentAccessory paymentAccessory,
                                                                TransactionStateFactory workflowContext,
                                                                Profiler profiler,
                                                                PaymentAccessoryDisplay workflowSettings) {
    return new AccessoryUpdateCheckWorkflow(accessoryOperations,storageManager, onlineConfiguration, offlineConfiguration, workflowState,paymentAccessory, workflowContext, profiler, workflowSettings);
  }

  /**
   * Static route to a factory instance; it takes the providers in the same order as the
   * constructor and only stores them, calling none of them.
   */
  public static AccessoryUpdateCheckWorkflow_Factory create(
      Provider<LegacyOfflineStorageManager> storageManagerProvider,
      Provider<OnlineConfiguration> onlineConfigurationProvider,
      Provider<OfflineConfiguration> offlineConfigurationProvider,
      Provider<OfflineConfigurationLoader> workflowStateProvider,
      Provider<TransactionStateFactory> workflowContextProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryDisplay> workflowSettingsProvider) {
    return new AccessoryUpdateCheckWorkflow_Factory(
        storageManagerProvider,
        onlineConfigurationProvider,
        offlineConfigurationProvider,
        workflowStateProvider,
        workflowContextProvider,
        profilerProvider,
        workflowSettingsProvider);
  }

  /**
   * Resolves all seven providers afresh on each call. It places accessoryOperations first and
   * paymentAccessory sixth, so a caller only supplies the two values that differ per workflow.
   */
  public AccessoryUpdateCheckWorkflow createWorkflow(AccessoryOperations accessoryOperations,AbstractPaymentAccessory paymentAccessory) {
    return create(
            accessoryOperations,
        storageManagerProvider.get(),
        onlineConfigurationProvider.get(),
        offlineConfigurationProvider.get(),
        workflowStateProvider.get(),
            paymentAccessory,
        workflowContextProvider.get(),
        profilerProvider.get(),
        workflowSettingsProvider.get());
  }
}
