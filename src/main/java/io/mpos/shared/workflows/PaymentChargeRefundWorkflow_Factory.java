/*
 * Builds PaymentChargeRefundWorkflow objects from nine injected providers plus two values that the
 * caller passes on each call. The constructor or create only stores the providers. get then
 * resolves every provider and forwards the results to newInstance, which calls the workflow
 * constructor directly. The interface set and the certification flag are never injected, so each
 * get call can build a workflow for a different interface set or mode. Whether two workflows share
 * a processor, a transaction or any other dependency depends only on what each provider returns
 * from its own get.
 */
package io.mpos.shared.workflows;

import io.mpos.core.common.obfuscated.TransactionStateFactory;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.core.common.obfuscated.TransactionDisplayPresenter;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.EnumSet;
import java.util.Locale;

import javax.inject.Provider;

public final class PaymentChargeRefundWorkflow_Factory {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  /**
   * Supplies the TransactionStateFactory that newInstance receives as its transactionStateFactory
   * argument.
   */
  private final Provider<TransactionStateFactory> fragmentFactoryProvider;

  private final Provider<AbstractImageHelper> abstractImageHelperProvider;

  private final Provider<Profiler> profilerProvider;

  /**
   * Supplies the TransactionDisplayPresenter that is passed as the workflow's
   * transactionDisplayPresenter argument.
   */
  private final Provider<TransactionDisplayPresenter> paymentTextDisplayerCommonProvider;

  private final Provider<PaymentTextDisplayerHelperCommon> paymentTextDisplayerHelperCommonProvider;

  public PaymentChargeRefundWorkflow_Factory(Provider<TransactionProcessor> transactionProcessorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transactionProvider, Provider<TransactionStateFactory> fragmentFactoryProvider, Provider<AbstractImageHelper> abstractImageHelperProvider, Provider<Profiler> profilerProvider, Provider<TransactionDisplayPresenter> paymentTextDisplayerCommonProvider, Provider<PaymentTextDisplayerHelperCommon> paymentTextDisplayerHelperCommonProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.abstractImageHelperProvider = abstractImageHelperProvider;
    this.profilerProvider = profilerProvider;
    this.paymentTextDisplayerCommonProvider = paymentTextDisplayerCommonProvider;
    this.paymentTextDisplayerHelperCommonProvider = paymentTextDisplayerHelperCommonProvider;
  }

  /**
   * Static entry point equivalent to the constructor; it stores the providers and resolves none of
   * them.
   */
  public static PaymentChargeRefundWorkflow_Factory create(Provider<TransactionProcessor> transactionProcessorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transactionProvider, Provider<TransactionStateFactory> fragmentFactoryProvider, Provider<AbstractImageHelper> abstractImageHelperProvider, Provider<Profiler> profilerProvider, Provider<TransactionDisplayPresenter> paymentTextDisplayerCommonProvider, Provider<PaymentTextDisplayerHelperCommon> paymentTextDisplayerHelperCommonProvider) {
    return new PaymentChargeRefundWorkflow_Factory(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, abstractImageHelperProvider, profilerProvider, paymentTextDisplayerCommonProvider, paymentTextDisplayerHelperCommonProvider);
  }

  /**
   * Builds a workflow from ready values with no providers involved. Arguments are positional and
   * follow the workflow constructor, with activeInterfaces and mchipCertificationMode placed
   * between transaction and transactionStateFactory.
   */
  public static PaymentChargeRefundWorkflow newInstance(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces, boolean mchipCertificationMode, TransactionStateFactory transactionStateFactory, AbstractImageHelper abstractImageHelper, Profiler profiler, TransactionDisplayPresenter transactionDisplayPresenter, PaymentTextDisplayerHelperCommon paymentTextDisplayerHelperCommon) {
    return new PaymentChargeRefundWorkflow(transactionProcessor, configuration, locale, transaction, activeInterfaces, mchipCertificationMode, transactionStateFactory, abstractImageHelper, profiler, transactionDisplayPresenter, paymentTextDisplayerHelperCommon);
  }

  /**
   * Calls get on every provider once per invocation, so a provider that creates new objects gives
   * each workflow fresh dependencies.
   */
  public PaymentChargeRefundWorkflow get(EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces, boolean mchipCertificationMode) {
    return newInstance(transactionProcessorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), activeInterfaces, mchipCertificationMode, fragmentFactoryProvider.get(), abstractImageHelperProvider.get(), profilerProvider.get(), paymentTextDisplayerCommonProvider.get(), paymentTextDisplayerHelperCommonProvider.get());
  }
}
