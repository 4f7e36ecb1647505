/*
 * Builds GiftCardTransactionWorkflow instances for dependency injection from nine providers, one
 * per constructor argument. Each call to get or newInstance reads every provider once, in
 * constructor order, and passes the values to the static create. Every call therefore yields a new
 * workflow over whatever the providers return at that moment. The provider-taking static create
 * builds the factory itself, and the value-taking create builds a workflow directly without
 * providers.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

import javax.inject.Provider;

public final class GiftCardTransactionWorkflowFactory implements Factory {
  /**
   * Each provider field feeds the workflow constructor argument in the same position. None is read
   * until newInstance runs.
   */
  private final Provider<TransactionProcessor> processorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<TransactionStateFactory> helperProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<PaymentAccessoryOperations> processingStateProvider;

  private final Provider<PaymentAccessoryDisplay> workflowStateProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  /**
   * Only stores the providers; nothing is fetched here.
   */
  public GiftCardTransactionWorkflowFactory(
      Provider<TransactionProcessor> processorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<TransactionStateFactory> helperProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryOperations> processingStateProvider,
      Provider<PaymentAccessoryDisplay> workflowStateProvider,
      Provider<DelayConfig> delayConfigProvider) {
    this.processorProvider = processorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.helperProvider = helperProvider;
    this.profilerProvider = profilerProvider;
    this.processingStateProvider = processingStateProvider;
    this.workflowStateProvider = workflowStateProvider;
    this.delayConfigProvider = delayConfigProvider;
  }

  /**
   * Builds a workflow from ready values, in the same argument order as the workflow's constructor.
   */
  public static GiftCardTransactionWorkflow create(
      TransactionProcessor processor,
      Configuration configuration,
      Locale locale,
      DefaultTransaction transaction,
      TransactionStateFactory helper,
      Profiler profiler,
      PaymentAccessoryOperations paymentAccessoryOperations,
      PaymentAccessoryDisplay paymentAccessoryDisplay,
      DelayConfig delayConfig) {
    return new GiftCardTransactionWorkflow(
        processor,
        configuration,
        locale,
        transaction,
        helper,
        profiler,
        paymentAccessoryOperations,
        paymentAccessoryDisplay,
        delayConfig);
  }

  /**
   * Same as calling the public constructor; the providers are passed through in order.
   */
  public static GiftCardTransactionWorkflowFactory create(
      Provider<TransactionProcessor> processorProvider,
      Provider<Configuration> configurationProvider,
      Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<TransactionStateFactory> helperProvider,
      Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryOperations> processingStateProvider,
      Provider<PaymentAccessoryDisplay> workflowStateProvider,
      Provider<DelayConfig> delayConfigProvider) {
    return new GiftCardTransactionWorkflowFactory(
        processorProvider,
        configurationProvider,
        localeProvider,
        transactionProvider,
        helperProvider,
        profilerProvider,
        processingStateProvider,
        workflowStateProvider,
        delayConfigProvider);
  }

  /**
   * Calls get on each provider on every call, so providers that return new objects give each
   * workflow fresh ones.
   */
  public GiftCardTransactionWorkflow newInstance() {
    return create(
        processorProvider.get(),
        configurationProvider.get(),
        localeProvider.get(),
        transactionProvider.get(),
        helperProvider.get(),
        profilerProvider.get(),
        processingStateProvider.get(),
        workflowStateProvider.get(),
        delayConfigProvider.get());
  }

  /**
   * Implements the raw Factory interface, hence the Object return type, and delegates to
   * newInstance.
   */
  @Override
  public Object get() {
    return newInstance();
  }
}
