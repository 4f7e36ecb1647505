/*
 * Builds FullEmvPaymentWorkflow instances from nine injected providers plus one receipt applier
 * that the caller hands in on each call. The constructor only stores the providers, and nothing is
 * resolved until createWorkflow runs. createWorkflow asks each provider for a value and forwards
 * those values, together with the caller's applier, to the static create method, which is the only
 * place the workflow constructor is invoked. createProvider is a static wrapper around the
 * constructor.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

import javax.inject.Provider;

public final class FullEmvPaymentWorkflow_Factory {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<TransactionStateFactory> fragmentFactoryProvider;

  private final Provider<PaymentAccessoryOperations> displayerProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<PaymentAccessoryOperations> paymentTextDisplayerProvider;

  private final Provider<PaymentAccessoryDisplay> paymentTextDisplayerHelperProvider;

  public FullEmvPaymentWorkflow_Factory(Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<TransactionStateFactory> fragmentFactoryProvider,
      Provider<PaymentAccessoryOperations> displayerProvider, Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryOperations> paymentTextDisplayerProvider,
      Provider<PaymentAccessoryDisplay> paymentTextDisplayerHelperProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.displayerProvider = displayerProvider;
    this.profilerProvider = profilerProvider;
    this.paymentTextDisplayerProvider = paymentTextDisplayerProvider;
    this.paymentTextDisplayerHelperProvider = paymentTextDisplayerHelperProvider;
  }

  /**
   * Every provider is resolved again on each call, so each workflow gets whatever each provider
   * returns at that moment. The receipt applier is the only argument not taken from injection. It
   * goes in seventh place, between the displayer and the profiler, to match the parameter order of
   * create.
   */
  public FullEmvPaymentWorkflow createWorkflow(ReceiptDetailsApplier receiptDetailsApplier) {
    return create(transactionProcessorProvider.get(), configurationProvider.get(),
        localeProvider.get(), transactionProvider.get(), fragmentFactoryProvider.get(),
        displayerProvider.get(), receiptDetailsApplier, profilerProvider.get(),
        paymentTextDisplayerProvider.get(), paymentTextDisplayerHelperProvider.get());
  }

  /**
   * The argument order here must match the FullEmvPaymentWorkflow constructor exactly. The two
   * PaymentAccessoryOperations parameters could be swapped without any type error.
   */
  public static FullEmvPaymentWorkflow create(TransactionProcessor transactionProcessor,
      Configuration configuration, Locale locale, DefaultTransaction transaction,
      TransactionStateFactory fragmentFactory, PaymentAccessoryOperations displayer,
      ReceiptDetailsApplier receiptDetailsApplier, Profiler profiler,
      PaymentAccessoryOperations paymentTextDisplayer,
      PaymentAccessoryDisplay paymentTextDisplayerHelper) {
    return new FullEmvPaymentWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory,
        displayer,  receiptDetailsApplier, profiler, paymentTextDisplayer,
        paymentTextDisplayerHelper);
  }

  public static FullEmvPaymentWorkflow_Factory createProvider(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<TransactionStateFactory> fragmentFactoryProvider,
      Provider<PaymentAccessoryOperations> displayerProvider, Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryOperations> paymentTextDisplayerProvider,
      Provider<PaymentAccessoryDisplay> paymentTextDisplayerHelperProvider) {
    return new FullEmvPaymentWorkflow_Factory(transactionProcessorProvider, configurationProvider, localeProvider,
        transactionProvider, fragmentFactoryProvider, displayerProvider, profilerProvider,
        paymentTextDisplayerProvider, paymentTextDisplayerHelperProvider);
  }
}
