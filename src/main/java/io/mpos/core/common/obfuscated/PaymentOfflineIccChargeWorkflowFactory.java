/*
 * Dagger factory for the payment workflow. It holds one provider for each of the eight constructor
 * arguments, and each get() pulls a value from every provider and builds a new workflow through
 * createInstance. createFactory and createInstance are static entry points, for building the
 * factory from providers or the workflow from plain values.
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

/**
 * No instance is cached; each get() returns a new workflow built from the current provider values.
 */
public final class PaymentOfflineIccChargeWorkflowFactory implements Factory<PaymentOfflineIccChargeWorkflow> {
    /**
     * Each provider field maps to the constructor parameter of the same position in
     * PaymentOfflineIccChargeWorkflow; this field supplies the processor, the others supply
     * configuration, locale, transaction, state factory, image helper, pinHandler and profiler.
     */
    private final Provider<TransactionProcessor> transactionProcessorProvider;

    private final Provider<Configuration> configurationProvider;

    private final Provider<Locale> localeProvider;

    private final Provider<DefaultTransaction> transactionProvider;

    private final Provider<TransactionStateFactory> stateFactoryProvider;

    private final Provider<AbstractImageHelper> imageHelperProvider;

    private final Provider<PaymentAccessoryOperations> pinHandlerProvider;

    private final Provider<Profiler> profilerProvider;

    public PaymentOfflineIccChargeWorkflowFactory(final Provider<TransactionProcessor> transactionProcessorProvider,
                                                  final Provider<Configuration> configurationProvider, final Provider<Locale> localeProvider,
                                                  final Provider<DefaultTransaction> transactionProvider,
                                                  final Provider<TransactionStateFactory> stateFactoryProvider, final Provider<AbstractImageHelper> imageHelperProvider,
                                                  final Provider<PaymentAccessoryOperations> pinHandlerProvider, final Provider<Profiler> profilerProvider) {

        // Providers are only stored here; none is called until get() runs.
        this.transactionProcessorProvider = transactionProcessorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.stateFactoryProvider = stateFactoryProvider;
        this.imageHelperProvider = imageHelperProvider;
        this.pinHandlerProvider = pinHandlerProvider;
        this.profilerProvider = profilerProvider;
    }

    @Override
    public PaymentOfflineIccChargeWorkflow get() {
        // The providers are read in constructor order, once each per call, so a provider that
        // creates new objects gives each workflow its own transaction or helper.
        return createInstance(this.transactionProcessorProvider.get(), this.configurationProvider.get(),
                this.localeProvider.get(), this.transactionProvider.get(), this.stateFactoryProvider.get(), this.imageHelperProvider.get(),
                this.pinHandlerProvider.get(), this.profilerProvider.get());
    }

    /**
     * Builds the workflow directly from values, without providers; get() uses it.
     */
    public static PaymentOfflineIccChargeWorkflow createInstance(final TransactionProcessor transactionProcessor,
                                                                 final Configuration configuration, final Locale locale, final DefaultTransaction transaction,
                                                                 final TransactionStateFactory stateFactory, final AbstractImageHelper imageHelper,
                                                                 final PaymentAccessoryOperations pinHandler, final Profiler profiler) {



        return new PaymentOfflineIccChargeWorkflow(transactionProcessor, configuration, locale, transaction, stateFactory,
                imageHelper, pinHandler, profiler);
    }

    public static PaymentOfflineIccChargeWorkflowFactory createFactory(
            final Provider<TransactionProcessor> transactionProcessorProvider,
            final Provider<Configuration> configurationProvider, final Provider<Locale> localeProvider,
            final Provider<DefaultTransaction> transactionProvider, final Provider<TransactionStateFactory> stateFactoryProvider,
            final Provider<AbstractImageHelper> imageHelperProvider,
            final Provider<PaymentAccessoryOperations> pinHandlerProvider,
            final Provider<Profiler> profilerProvider) {

        // Wraps the given providers unchanged, in the same order as the constructor.
        return new PaymentOfflineIccChargeWorkflowFactory(transactionProcessorProvider, configurationProvider,
                localeProvider, transactionProvider, stateFactoryProvider, imageHelperProvider, pinHandlerProvider, profilerProvider);
    }

}
