/*
 * Runs a magnetic-stripe refund. The accessory is first asked to start a transaction for the
 * amount, then the resolved scheme is checked, then the service-code fragment runs with a wrapper
 * provider supplied at construction, then DCC is handled, and finally the refund is executed
 * online. Each step continues only from the previous step's callback, and the current fragment is
 * kept in workflowFragment. Unlike the charge path there is no PIN entry, signature or
 * identification step. An approved refund is completed on the accessory and only then reported as
 * approved.
 */
package io.mpos.core.common.obfuscated;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.util.Locale;

public class MagstripeRefundWorkflow extends AbstractPaymentWorkflow {
    private final PaymentAccessoryOperations displayer;
    private final PaymentSchemeResolver schemeResolver;
    /**
     * This is the assisted argument, supplied per instance by the caller rather than by injection.
     * It is handed only to the service-code fragment.
     */
    private final MagstripeWrapperProvider wrapperProvider;
    /**
     * Read once from the transaction in the constructor, so every display call in this workflow
     * goes to that accessory.
     */
    private PaymentAccessory accessory;

    @AssistedInject
    public MagstripeRefundWorkflow(TransactionProcessor transactionProcessor,
                                   Configuration configuration,
                                   Locale locale,
                                   DefaultTransaction transaction,
                                   TransactionStateFactory fragmentFactory,
                                   PaymentAccessoryOperations displayer,
                                   PaymentSchemeResolver schemeResolver,
                                   @Assisted MagstripeWrapperProvider wrapperProvider,
                                   Profiler profiler,
                                   PaymentAccessoryOperations paymentTextDisplayer,
                                   PaymentAccessoryDisplay paymentTextDisplayerHelper) {
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler, paymentTextDisplayer, paymentTextDisplayerHelper);
        this.displayer = displayer;
        this.schemeResolver = schemeResolver;
        this.wrapperProvider = wrapperProvider;
        this.accessory = transaction.getAccessory();
    }

    @Override
    protected void internalStart() {
        // Verification is reset to NONE, and no other code in this class sets a different value.
        accessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        startExecution();
    }

    /**
     * Starts the transaction on the accessory.
     */
    private void startExecution() {
        // AWAITING_EXECUTION is propagated before the accessory is asked to start. Success
        // continues to the scheme check; failure goes to errorTransaction.
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        displayer.startTransactionWithAmount(accessory, transaction.getType(), this::checkSchemeAndProceed, transaction.getAmount(), transaction.getCurrency(), this::errorTransaction);
    }

    /**
     * Checks for card support.
     */
    private void checkSchemeAndProceed() {
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        PaymentDetailsScheme paymentDetailsScheme = schemeResolver.resolveScheme(processingOptionsContainer, transaction);

        // Only UNKNOWN is rejected here, so a VALUE_LINK card, which the charge workflow turns
        // away, is accepted for refunds.
        if(paymentDetailsScheme == PaymentDetailsScheme.UNKNOWN) {
            Log.i("PaymentMagstripeRefundWorkflow", "card is not supported, reverting back.");
            returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
        } else {
            startWorkflowFragment();
        }
    }

    private void startWorkflowFragment() {
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        workflowFragment = fragmentFactory.createMagstripeServiceCodeWorkflowWithProvider(transaction, processingOptionsContainer, wrapperProvider,
                new CompletionListener() {
                    @Override
                    public void onStop() {
                        startDccFlow();
                    }

                    @Override
                    public void onUpdate(DetectCardState fallbackReason) {
                        returnFallback(fallbackReason);
                    }
                });
        workflowFragment.start();
    }

    private void startDccFlow() {
        handleDcc(false, this::startPaymentProcessing);
    }

    private void startPaymentProcessing() {
        // A pending result is not a valid refund outcome here. It becomes
        // ERROR_SERVER_INVALID_RESPONSE with a matching error. A decline voids the transaction
        // with DECLINED_CARD_OR_TERMINAL_DECLINED.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = fragmentFactory.createExecuteTransactionWorkflow(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onTransactionUpdated(DefaultTransaction oldTransaction, DefaultTransaction updatedTransaction) {}

            @Override
            public void onApproved() {
                completeRefund();
            }

            @Override
            public void onOnlineFailure(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onPending() {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Server response indicated an invalid state"));
            }

            @Override
            public void onDeclined() {
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(error);
            }
        });
        workflowFragment.start();
    }

    private void completeRefund() {
        // The workflow moves to POST_PAYMENT and AWAITING_COMPLETION before the accessory
        // completion call. When overrideDefaultPromptsToCharge returns true, the accessory shows
        // CHARGE prompts instead of the transaction's own type. returnApproved runs only from the
        // accessory's callback.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);

        TransactionType transactionType = overrideDefaultPromptsToCharge() ? TransactionType.CHARGE : transaction.getType();
        displayer.startTransaction(accessory, transaction, transactionType, this::returnApproved);
    }

    /**
     * Lets the caller decide how the payment details are wrapped for reading magstripe data in
     * this refund.
     */
    public interface MagstripeWrapperProvider {
        PaymentDetailsMagstripeWrapper provide(PaymentDetails paymentDetails);
    }

}
