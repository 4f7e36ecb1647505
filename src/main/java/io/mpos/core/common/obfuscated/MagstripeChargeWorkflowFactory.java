/*
 * Supplies MagstripeChargeWorkflow instances through dagger's Factory interface. The constructor
 * only stores nine providers. get resolves each provider and passes the values to the static
 * create, which is the only call site of the workflow constructor. createProvider is a static
 * wrapper around the constructor. Every dependency here comes from injection, so, unlike the EMV
 * factory's createWorkflow, get takes no arguments.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

import javax.inject.Provider;

public final class MagstripeChargeWorkflowFactory
    implements Factory<MagstripeChargeWorkflow> {
  private final Provider<TransactionProcessor> transactionProcessorProvider;

  private final Provider<Configuration> configurationProvider;

  private final Provider<Locale> localeProvider;

  private final Provider<DefaultTransaction> transactionProvider;

  private final Provider<TransactionStateFactory> fragmentFactoryProvider;

  /**
   * The image helper has no counterpart in the refund workflow's constructor; only the charge
   * workflow takes one.
   */
  private final Provider<AbstractImageHelper> imageHelperProvider;

  private final Provider<PaymentSchemeResolver> schemeResolverProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<PaymentAccessoryOperations> paymentTextDisplayerProvider;

  public MagstripeChargeWorkflowFactory(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<TransactionStateFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> imageHelperProvider,
      Provider<PaymentSchemeResolver> schemeResolverProvider, Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryOperations> paymentTextDisplayerProvider) {
    this.transactionProcessorProvider = transactionProcessorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.fragmentFactoryProvider = fragmentFactoryProvider;
    this.imageHelperProvider = imageHelperProvider;
    this.schemeResolverProvider = schemeResolverProvider;
    this.profilerProvider = profilerProvider;
    this.paymentTextDisplayerProvider = paymentTextDisplayerProvider;
  }

  /**
   * Each call resolves every provider again, so each workflow receives whatever the providers
   * return at that moment. Which objects end up shared between workflows depends on how the
   * providers are bound.
   */
  @Override
  public MagstripeChargeWorkflow get() {
    return create(transactionProcessorProvider.get(), configurationProvider.get(),
        localeProvider.get(), transactionProvider.get(), fragmentFactoryProvider.get(),
        imageHelperProvider.get(), schemeResolverProvider.get(), profilerProvider.get(),
        paymentTextDisplayerProvider.get());
  }

  /**
   * The parameter order must match the MagstripeChargeWorkflow constructor: imageHelper comes
   * before schemeResolver, and the profiler comes before the text displayer.
   */
  public static MagstripeChargeWorkflow create(TransactionProcessor transactionProcessor,
      Configuration configuration, Locale locale, DefaultTransaction transaction,
      TransactionStateFactory fragmentFactory, AbstractImageHelper imageHelper,
      PaymentSchemeResolver schemeResolver, Profiler profiler,
      PaymentAccessoryOperations paymentTextDisplayer) {
    return new MagstripeChargeWorkflow(transactionProcessor, configuration, locale, transaction,
        fragmentFactory, imageHelper, schemeResolver, profiler, paymentTextDisplayer);
  }

  public static MagstripeChargeWorkflowFactory createProvider(
      Provider<TransactionProcessor> transactionProcessorProvider,
      Provider<Configuration> configurationProvider, Provider<Locale> localeProvider,
      Provider<DefaultTransaction> transactionProvider,
      Provider<TransactionStateFactory> fragmentFactoryProvider,
      Provider<AbstractImageHelper> imageHelperProvider,
      Provider<PaymentSchemeResolver> schemeResolverProvider, Provider<Profiler> profilerProvider,
      Provider<PaymentAccessoryOperations> paymentTextDisplayerProvider) {
    return new MagstripeChargeWorkflowFactory(transactionProcessorProvider, configurationProvider, localeProvider,
        transactionProvider, fragmentFactoryProvider, imageHelperProvider, schemeResolverProvider,
        profilerProvider, paymentTextDisplayerProvider);
  }
}
