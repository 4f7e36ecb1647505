/*
 * Dagger Factory that builds RefundWorkflowSelector instances from seven injected providers. The
 * transaction, configuration, processor factory, params-aware factory and workflow factory are
 * resolved with get() at build time. The QuickChip ICC and US magstripe refund workflow providers
 * are passed on unresolved, so the selector can create only the workflow it chooses. create()
 * wraps the providers, and get() and provideInstance() construct a new selector on each call.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;

import javax.inject.Provider;

/**
 * Implements the raw Factory type, so get() returns Object rather than RefundWorkflowSelector.
 */
public final class RefundWorkflowProvider implements Factory {
    private final Provider<DefaultTransaction> transactionProvider;

    private final Provider<Configuration> configurationProvider;

    private final Provider<PaymentQuickChipIccRefundWorkflow> quickChipIccRefundWorkflowProvider;

    private final Provider<ProcessorFactory> processorFactoryProvider;

    private final Provider<PaymentUsMagstripeRefundWorkflow> usMagstripeRefundWorkflowProvider;

    private final Provider<ParamsAwareFactory> paramsAwareFactoryProvider;

    private final Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider;

    /**
     * Only stores the providers. The parameter order differs from ChargeRefundWorkflowProvider
     * because the transaction comes first here.
     */
    public RefundWorkflowProvider(Provider<DefaultTransaction> transactionProvider,
                                  Provider<Configuration> configurationProvider,
                                  Provider<PaymentQuickChipIccRefundWorkflow> quickChipIccRefundWorkflowProvider,
                                  Provider<ProcessorFactory> processorFactoryProvider,
                                  Provider<PaymentUsMagstripeRefundWorkflow> usMagstripeRefundWorkflowProvider,
                                  Provider<ParamsAwareFactory> paramsAwareFactoryProvider,
                                  Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider) {
        this.transactionProvider = transactionProvider;
        this.configurationProvider = configurationProvider;
        this.quickChipIccRefundWorkflowProvider = quickChipIccRefundWorkflowProvider;
        this.processorFactoryProvider = processorFactoryProvider;
        this.usMagstripeRefundWorkflowProvider = usMagstripeRefundWorkflowProvider;
        this.paramsAwareFactoryProvider = paramsAwareFactoryProvider;
        this.workflowFactoryProvider = workflowFactoryProvider;
    }

    /**
     * Parameters follow the RefundWorkflowSelector constructor order, with lazy providers in third
     * and fifth position and resolved values everywhere else.
     */
    public static RefundWorkflowSelector newInstance(DefaultTransaction transaction, Configuration configuration,
                                                     Provider<PaymentQuickChipIccRefundWorkflow> quickChipIccRefundWorkflowProvider, final
                                                     ProcessorFactory processorFactory, Provider<PaymentUsMagstripeRefundWorkflow> usMagstripeRefundWorkflowProvider, final ParamsAwareFactory paramsAwareFactory, final
                                                     PaymentChargeRefundWorkflowFactory workflowFactory) {
        return new RefundWorkflowSelector(transaction, configuration, quickChipIccRefundWorkflowProvider,
                                          processorFactory, usMagstripeRefundWorkflowProvider,
                                          paramsAwareFactory, workflowFactory);
    }

    /**
     * Static form of the constructor. The argument order must match, because all seven parameters
     * are Provider types and a swap would still compile.
     */
    public static RefundWorkflowProvider create(Provider<DefaultTransaction> transactionProvider,
                                                Provider<Configuration> configurationProvider,
                                                Provider<PaymentQuickChipIccRefundWorkflow> quickChipIccRefundWorkflowProvider,
                                                Provider<ProcessorFactory> processorFactoryProvider,
                                                Provider<PaymentUsMagstripeRefundWorkflow> usMagstripeRefundWorkflowProvider,
                                                Provider<ParamsAwareFactory> paramsAwareFactoryProvider,
                                                Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider) {
        return new RefundWorkflowProvider(transactionProvider, configurationProvider,
                                          quickChipIccRefundWorkflowProvider, processorFactoryProvider,
                                          usMagstripeRefundWorkflowProvider, paramsAwareFactoryProvider,
                                          workflowFactoryProvider);
    }

    /**
     * Resolves five providers on each call and passes the two refund workflow providers through
     * unchanged.
     */
    public RefundWorkflowSelector provideInstance() {
        return newInstance(transactionProvider.get(), configurationProvider.get(), quickChipIccRefundWorkflowProvider,
                           processorFactoryProvider.get(), usMagstripeRefundWorkflowProvider,
                           paramsAwareFactoryProvider.get(), workflowFactoryProvider.get());
    }

    /**
     * Dagger entry point; delegates to provideInstance().
     */
    @Override
    public Object get() {
        return provideInstance();
    }
}
