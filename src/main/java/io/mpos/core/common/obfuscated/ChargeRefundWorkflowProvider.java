/*
 * Builds ChargeRefundWorkflow objects for Dagger from seven injected providers. Configuration, the
 * transaction and the PaymentChargeRefundWorkflowFactory are resolved with get() when an instance
 * is built. The four card-type workflow providers are handed over unresolved, so the workflow can
 * obtain those sub-workflows later, or not at all. create() wraps the providers, get() and
 * provideInstance() resolve and construct, and newInstance() is the plain constructor path that
 * does no provider lookups.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;

import javax.inject.Provider;

/**
 * Implements the raw dagger Factory type, so get() is declared to return Object rather than
 * ChargeRefundWorkflow.
 */
public final class ChargeRefundWorkflowProvider implements Factory {
    private final Provider<Configuration> configurationProvider;

    private final Provider<DefaultTransaction> transactionProvider;

    private final Provider<PaymentOfflineIccChargeWorkflow> offlineIccChargeWorkflowProvider;

    private final Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider;

    private final Provider<PaymentUsMagstripeChargeWorkflow> usMagstripeChargeWorkflowProvider;

    private final Provider<MagstripeChargeWorkflow> magstripeChargeWorkflowProvider;

    private final Provider<PaymentMotoWorkflow> motoWorkflowProvider;

    /**
     * Only stores the providers and calls none of them, so building this factory never triggers
     * the creation of any dependency.
     */
    public ChargeRefundWorkflowProvider(Provider<Configuration> configurationProvider,
                                        Provider<DefaultTransaction> transactionProvider,
                                        Provider<PaymentOfflineIccChargeWorkflow> offlineIccChargeWorkflowProvider,
                                        Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider,
                                        Provider<PaymentUsMagstripeChargeWorkflow> usMagstripeChargeWorkflowProvider,
                                        Provider<MagstripeChargeWorkflow> magstripeChargeWorkflowProvider,
                                        Provider<PaymentMotoWorkflow> motoWorkflowProvider) {
        this.configurationProvider = configurationProvider;
        this.transactionProvider = transactionProvider;
        this.offlineIccChargeWorkflowProvider = offlineIccChargeWorkflowProvider;
        this.workflowFactoryProvider = workflowFactoryProvider;
        this.usMagstripeChargeWorkflowProvider = usMagstripeChargeWorkflowProvider;
        this.magstripeChargeWorkflowProvider = magstripeChargeWorkflowProvider;
        this.motoWorkflowProvider = motoWorkflowProvider;
    }

    /**
     * Mixes resolved values and unresolved providers in the same order that the
     * ChargeRefundWorkflow constructor expects. Callers that already hold a configuration, a
     * transaction and a workflow factory can build a workflow here without a provider instance.
     */
    public static ChargeRefundWorkflow newInstance(Configuration configuration, DefaultTransaction transaction,
                                                   Provider<PaymentOfflineIccChargeWorkflow> offlineIccChargeWorkflowProvider, final
                                                   PaymentChargeRefundWorkflowFactory workflowFactory, Provider<PaymentUsMagstripeChargeWorkflow> usMagstripeChargeWorkflowProvider, Provider<MagstripeChargeWorkflow> magstripeChargeWorkflowProvider, Provider<PaymentMotoWorkflow> motoWorkflowProvider) {
        return new ChargeRefundWorkflow(configuration, transaction, offlineIccChargeWorkflowProvider, workflowFactory,
                                        usMagstripeChargeWorkflowProvider, magstripeChargeWorkflowProvider,
                                        motoWorkflowProvider);
    }

    /**
     * Static counterpart of the constructor; the argument order must match the constructor,
     * because all seven parameters are Provider types and a swap of two same-shaped arguments
     * would still compile.
     */
    public static ChargeRefundWorkflowProvider create(Provider<Configuration> configurationProvider,
                                                      Provider<DefaultTransaction> transactionProvider,
                                                      Provider<PaymentOfflineIccChargeWorkflow> offlineIccChargeWorkflowProvider,
                                                      Provider<PaymentChargeRefundWorkflowFactory> workflowFactoryProvider,
                                                      Provider<PaymentUsMagstripeChargeWorkflow> usMagstripeChargeWorkflowProvider,
                                                      Provider<MagstripeChargeWorkflow> magstripeChargeWorkflowProvider,
                                                      Provider<PaymentMotoWorkflow> motoWorkflowProvider) {
        return new ChargeRefundWorkflowProvider(configurationProvider, transactionProvider,
                                                offlineIccChargeWorkflowProvider, workflowFactoryProvider,
                                                usMagstripeChargeWorkflowProvider, magstripeChargeWorkflowProvider,
                                                motoWorkflowProvider);
    }

    /**
     * Each call constructs a new ChargeRefundWorkflow. Three providers are resolved on the spot,
     * and the offline ICC, US magstripe, magstripe and MOTO providers are passed through as they
     * are.
     */
    public ChargeRefundWorkflow provideInstance() {
        return newInstance(configurationProvider.get(), transactionProvider.get(), offlineIccChargeWorkflowProvider,
                           workflowFactoryProvider.get(), usMagstripeChargeWorkflowProvider,
                           magstripeChargeWorkflowProvider, motoWorkflowProvider);
    }

    /**
     * Dagger entry point; delegates to provideInstance() and returns the workflow as Object.
     */
    @Override
    public Object get() {
        return provideInstance();
    }
}
