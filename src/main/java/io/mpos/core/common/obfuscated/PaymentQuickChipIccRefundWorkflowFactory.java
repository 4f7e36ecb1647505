/*
 * Dagger factory that builds PaymentQuickChipIccRefundWorkflow from seven providers.
 * createWorkflow asks each provider for a value on every call and constructs a new workflow, and
 * get does the same through it. The static create builds the factory itself, and newInstance
 * constructs a workflow from values already in hand.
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
 * Implements the raw Factory type, so get returns Object rather than the workflow type.
 */
public final class PaymentQuickChipIccRefundWorkflowFactory implements Factory {
    private final Provider<TransactionProcessor> transactionProcessorProvider;

    private final Provider<Configuration> configurationProvider;

    private final Provider<Locale> localeProvider;

    private final Provider<DefaultTransaction> transactionProvider;

    /**
     * Supplies the TransactionStateFactory that the workflow constructor receives.
     */
    private final Provider<TransactionStateFactory> workflowContextProvider;

    private final Provider<PaymentAccessoryOperations> accessoryHelperProvider;

    private final Provider<Profiler> profilerProvider;

    public PaymentQuickChipIccRefundWorkflowFactory(Provider<TransactionProcessor> transactionProcessorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transactionProvider, Provider<TransactionStateFactory> workflowContextProvider, Provider<PaymentAccessoryOperations> accessoryHelperProvider, Provider<Profiler> profilerProvider) {
        this.transactionProcessorProvider = transactionProcessorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.workflowContextProvider = workflowContextProvider;
        this.accessoryHelperProvider = accessoryHelperProvider;
        this.profilerProvider = profilerProvider;
    }

    public static PaymentQuickChipIccRefundWorkflow newInstance(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionStateFactory workflowContext, PaymentAccessoryOperations accessoryHelper, Profiler profiler) {
        return new PaymentQuickChipIccRefundWorkflow(transactionProcessor, configuration, locale, transaction, workflowContext, accessoryHelper, profiler);
    }

    /**
     * Wraps the providers without calling them; values are only fetched when a workflow is
     * created.
     */
    public static PaymentQuickChipIccRefundWorkflowFactory create(Provider<TransactionProcessor> transactionProcessorProvider, Provider<Configuration> configurationProvider, Provider<Locale> localeProvider, Provider<DefaultTransaction> transactionProvider, Provider<TransactionStateFactory> workflowContextProvider, Provider<PaymentAccessoryOperations> accessoryHelperProvider, Provider<Profiler> profilerProvider) {
        return new PaymentQuickChipIccRefundWorkflowFactory(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, workflowContextProvider, accessoryHelperProvider, profilerProvider);
    }

    public PaymentQuickChipIccRefundWorkflow createWorkflow() {
        // Arguments follow the workflow constructor's parameter order, and each call fetches fresh
        // provider values.
        return newInstance(transactionProcessorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), workflowContextProvider.get(), accessoryHelperProvider.get(), profilerProvider.get());
    }

    @Override
    public Object get() {
        // Delegates to createWorkflow, so each get yields a new workflow.
        return this.createWorkflow();
    }
}
