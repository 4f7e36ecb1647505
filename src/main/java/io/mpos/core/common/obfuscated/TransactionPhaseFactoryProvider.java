/*
 * Injection factory that produces the PaymentWorkflow by calling
 * TransactionWorkflowModule.providePaymentWorkflow. The three workflow providers are passed
 * through unresolved, so the module decides which of them to call. Only the DefaultTransaction is
 * resolved here, once per get. The module's result is checked for null, so a null result raises an
 * exception instead of being injected.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.transactions.DefaultTransaction;

import javax.inject.Provider;

public final class TransactionPhaseFactoryProvider implements Factory<PaymentWorkflow> {
    private final TransactionWorkflowModule module;
    /**
     * first, second and third hold the ChargeRefundWorkflow, GiftCardTransactionWorkflow and
     * RefundWorkflowSelector providers, in that argument order.
     */
    private final Provider<ChargeRefundWorkflow> firstProvider;
    private final Provider<GiftCardTransactionWorkflow> secondProvider;
    private final Provider<RefundWorkflowSelector> thirdProvider;
    private final Provider<DefaultTransaction> transactionProvider;
    
    public TransactionPhaseFactoryProvider(
            TransactionWorkflowModule module,
            Provider<ChargeRefundWorkflow> firstProvider,
            Provider<GiftCardTransactionWorkflow> secondProvider,
            Provider<RefundWorkflowSelector> thirdProvider,
            Provider<DefaultTransaction> transactionProvider) {
        this.module = module;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.transactionProvider = transactionProvider;
    }
    
    @Override
    public PaymentWorkflow get() {
        return provideInstance();
    }
    
    public PaymentWorkflow provideInstance() {
        // transactionProvider.get() runs on every get, before the module is called; the workflow
        // providers stay unresolved.
        return proxyTransactionPhase(module, firstProvider, secondProvider, thirdProvider, transactionProvider.get());
    }
    
    public static TransactionPhaseFactoryProvider create(
            TransactionWorkflowModule module,
            Provider<ChargeRefundWorkflow> firstProvider,
            Provider<GiftCardTransactionWorkflow> secondProvider,
            Provider<RefundWorkflowSelector> thirdProvider,
            Provider<DefaultTransaction> transactionProvider) {
        return new TransactionPhaseFactoryProvider(module, firstProvider, secondProvider, thirdProvider, transactionProvider);
    }
    
    public static PaymentWorkflow proxyTransactionPhase(
            TransactionWorkflowModule instance,
            Provider<ChargeRefundWorkflow> chargeRefundWorkflowProvider,
            Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider,
            Provider<RefundWorkflowSelector> refundWorkflowSelectorProvider,
            DefaultTransaction transaction) {
        // checkNotNullFromProvides throws NullPointerException when the module returns null;
        // otherwise it returns the workflow as is.
        return Preconditions.checkNotNullFromProvides(instance.providePaymentWorkflow(chargeRefundWorkflowProvider, giftCardTransactionWorkflowProvider, refundWorkflowSelectorProvider, transaction));
    }
}
