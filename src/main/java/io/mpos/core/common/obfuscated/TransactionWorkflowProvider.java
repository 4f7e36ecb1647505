/*
 * Dagger Factory that builds PaymentUsMagstripeRefundWorkflow instances from six injected
 * providers: transaction processor, configuration, locale, transaction, TransactionStateFactory
 * and Profiler. The constructor only stores the providers, and provideInstance() resolves all six
 * and constructs a new workflow on each call. newInstance() is the direct constructor path and
 * create() wraps the providers.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

import javax.inject.Provider;

/**
 * Implements the raw Factory type, so get() returns Object.
 */
public final class TransactionWorkflowProvider implements Factory {
    private final Provider<TransactionProcessor> processorProvider;

    private final Provider<Configuration> configurationProvider;

    private final Provider<Locale> localeProvider;

    private final Provider<DefaultTransaction> transactionProvider;

    private final Provider<TransactionStateFactory> stateFactoryProvider;

    private final Provider<Profiler> profilerProvider;

    /**
     * Stores the providers without resolving any of them.
     */
    public TransactionWorkflowProvider(Provider<TransactionProcessor> processorProvider,
                                       Provider<Configuration> configurationProvider,
                                       Provider<Locale> localeProvider,
                                       Provider<DefaultTransaction> transactionProvider,
                                       Provider<TransactionStateFactory> stateFactoryProvider,
                                       Provider<Profiler> profilerProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.stateFactoryProvider = stateFactoryProvider;
        this.profilerProvider = profilerProvider;
    }

    /**
     * Argument order follows the PaymentUsMagstripeRefundWorkflow constructor: processor,
     * configuration, locale, transaction, state factory and profiler.
     */
    public static PaymentUsMagstripeRefundWorkflow newInstance(TransactionProcessor processor, Configuration
            configuration, Locale locale, DefaultTransaction transaction, TransactionStateFactory factory, Profiler
                                                                       profiler) {
        return new PaymentUsMagstripeRefundWorkflow(processor, configuration, locale, transaction, factory, profiler);
    }

    /**
     * Static form of the constructor. The argument order must match, because the parameters are
     * all Provider types.
     */
    public static TransactionWorkflowProvider create(Provider<TransactionProcessor> processorProvider,
                                                     Provider<Configuration> configurationProvider,
                                                     Provider<Locale> localeProvider,
                                                     Provider<DefaultTransaction> transactionProvider,
                                                     Provider<TransactionStateFactory> stateFactoryProvider,
                                                     Provider<Profiler> profilerProvider) {
        return new TransactionWorkflowProvider(processorProvider, configurationProvider, localeProvider,
                                               transactionProvider, stateFactoryProvider, profilerProvider);
    }

    /**
     * Calls get() on all six providers on each invocation, so nothing is deferred to the workflow.
     */
    public PaymentUsMagstripeRefundWorkflow provideInstance() {
        return newInstance(processorProvider.get(), configurationProvider.get(), localeProvider.get(),
                           transactionProvider.get(), stateFactoryProvider.get(), profilerProvider.get());
    }

    /**
     * Dagger entry point; delegates to provideInstance().
     */
    @Override
    public Object get() {
        return provideInstance();
    }
}
