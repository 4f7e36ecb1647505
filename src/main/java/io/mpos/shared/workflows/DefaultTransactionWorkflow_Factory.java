/*
 * Dagger Factory that builds DefaultTransactionWorkflow. It holds one Provider per constructor
 * argument and resolves them on each get(), then builds through newInstance. The PaymentWorkflow
 * provider is handed over unresolved, so the workflow itself decides when to obtain payment
 * workflows. The constructor and create only store providers; nothing is resolved before get().
 */
package io.mpos.shared.workflows;

import dagger.internal.Factory;

import io.mpos.core.common.obfuscated.PaymentWorkflow;
import io.mpos.core.common.obfuscated.TransactionStateFactory;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.Locale;

import javax.inject.Provider;

public final class DefaultTransactionWorkflow_Factory implements Factory<DefaultTransactionWorkflow> {
  /**
   * One provider per constructor parameter of DefaultTransactionWorkflow, in the same order.
   */
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<TransactionStateFactory> fragmentFactoryProvider;

  private final Provider<AbstractImageHelper> abstractImageHelperProvider;

  private final Provider<PaymentWorkflow> workflowProvider;

  private final Provider<Profiler> profilerProvider;

  public DefaultTransactionWorkflow_Factory(Provider<TransactionProcessor> transactionProcessorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<TransactionStateFactory> fragmentFactoryProvider, Provider<AbstractImageHelper> abstractImageHelperProvider, Provider<PaymentWorkflow> workflowProvider, Provider<Profiler> profilerProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.abstractImageHelperProvider = abstractImageHelperProvider;
    this.workflowProvider = workflowProvider;
    this.profilerProvider = profilerProvider;
  }

  @Override
  public DefaultTransactionWorkflow get() {
    // Resolves every provider except workflowProvider, which goes in as is to match the Provider
    // parameter of the workflow's constructor; each call yields a new workflow.
    return newInstance(transactionProcessorProvider.get(), configurationProvider.get(), localeProvider.get(), fragmentFactoryProvider.get(), abstractImageHelperProvider.get(), workflowProvider, profilerProvider.get());
  }

  /**
   * Static entry point that only wraps the given providers; none is resolved here.
   */
  public static DefaultTransactionWorkflow_Factory create(Provider<TransactionProcessor> transactionProcessorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<TransactionStateFactory> fragmentFactoryProvider, Provider<AbstractImageHelper> abstractImageHelperProvider, Provider<PaymentWorkflow> workflowProvider, Provider<Profiler> profilerProvider) {
    return new DefaultTransactionWorkflow_Factory(transactionProcessorProvider, configurationProvider, localeProvider, fragmentFactoryProvider, abstractImageHelperProvider, workflowProvider, profilerProvider);
  }

  /**
   * Builds directly from already resolved values plus the PaymentWorkflow provider.
   */
  public static DefaultTransactionWorkflow newInstance(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, TransactionStateFactory fragmentFactory, AbstractImageHelper imageHelper, Provider<PaymentWorkflow> workflowProvider, Profiler profiler) {
    return new DefaultTransactionWorkflow(transactionProcessor, configuration, locale, fragmentFactory, imageHelper, workflowProvider, profiler);
  }
}
