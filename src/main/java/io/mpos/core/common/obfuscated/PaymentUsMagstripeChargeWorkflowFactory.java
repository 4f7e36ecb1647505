/*
 * Builds a new PaymentUsMagstripeChargeWorkflow each time get or newWorkflow is called, reading
 * all eight dependencies from their Providers at that moment. The static create method wraps a set
 * of providers into a factory. The static createWorkflow method builds a workflow from
 * already-resolved values, and newWorkflow delegates to it, so the constructor argument order is
 * kept in one place.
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
 * Implements the raw Factory type, so get returns a plain Object, while newWorkflow offers the
 * same result with its concrete type.
 */
public final class PaymentUsMagstripeChargeWorkflowFactory implements Factory {
    private final Provider<TransactionProcessor> transactionProcessorProvider;
    private final Provider<Configuration> configurationProvider;
    private final Provider<Locale> localeProvider;
    private final Provider<DefaultTransaction> transactionProvider;
    /**
     * Supplies the TransactionStateFactory that becomes the workflow's fifth constructor argument.
     */
    private final Provider<TransactionStateFactory> dependenciesProvider;
    private final Provider<AbstractImageHelper> imageHelperProvider;
    private final Provider<PaymentSchemeResolver> schemeResolverProvider;
    private final Provider<Profiler> profilerProvider;

    /**
     * Only stores the providers. No dependency is resolved until a workflow is requested.
     */
    public PaymentUsMagstripeChargeWorkflowFactory(
            Provider<TransactionProcessor> transactionProcessorProvider,
            Provider<Configuration> configurationProvider,
            Provider<Locale> localeProvider,
            Provider<DefaultTransaction> transactionProvider,
            Provider<TransactionStateFactory> dependenciesProvider,
            Provider<AbstractImageHelper> imageHelperProvider,
            Provider<PaymentSchemeResolver> schemeResolverProvider,
            Provider<Profiler> profilerProvider) {
        this.transactionProcessorProvider = transactionProcessorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.dependenciesProvider = dependenciesProvider;
        this.imageHelperProvider = imageHelperProvider;
        this.schemeResolverProvider = schemeResolverProvider;
        this.profilerProvider = profilerProvider;
    }

    /**
     * The arguments are passed in the order the workflow constructor expects, and nothing is
     * cached, so each call returns a separate instance.
     */
    public static PaymentUsMagstripeChargeWorkflow createWorkflow(
            TransactionProcessor transactionProcessor,
            Configuration configuration,
            Locale locale,
            DefaultTransaction transaction,
            TransactionStateFactory dependencies,
            AbstractImageHelper imageHelper,
            PaymentSchemeResolver schemeResolver,
            Profiler profiler) {
        return new PaymentUsMagstripeChargeWorkflow(
                transactionProcessor, configuration, locale, transaction, dependencies, imageHelper, schemeResolver, profiler);
    }

    /**
     * Equivalent to calling the constructor. It gives generated or wiring code a static entry
     * point.
     */
    public static PaymentUsMagstripeChargeWorkflowFactory create(
            Provider<TransactionProcessor> transactionProcessorProvider,
            Provider<Configuration> configurationProvider,
            Provider<Locale> localeProvider,
            Provider<DefaultTransaction> transactionProvider,
            Provider<TransactionStateFactory> dependenciesProvider,
            Provider<AbstractImageHelper> imageHelperProvider,
            Provider<PaymentSchemeResolver> schemeResolverProvider,
            Provider<Profiler> profilerProvider) {
        return new PaymentUsMagstripeChargeWorkflowFactory(
                transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, dependenciesProvider, imageHelperProvider, schemeResolverProvider, profilerProvider);
    }

    @Override
    public Object get() {
        // Each call yields a new workflow rather than a shared one.
        return newWorkflow();
    }

    public PaymentUsMagstripeChargeWorkflow newWorkflow() {
        // The providers are queried in constructor order on every call, so a provider that returns
        // fresh objects gives each workflow its own instance.
        return createWorkflow(
                transactionProcessorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), dependenciesProvider.get(), imageHelperProvider.get(), schemeResolverProvider.get(), profilerProvider.get());
    }
}
