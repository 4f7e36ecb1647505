/*
 * Runs a magstripe refund through the same asynchronous step chain as the charge workflow: a
 * processing prompt, a scheme check, a service-code fragment, an optional credit/debit callback
 * state, DCC and PIN entry, then online execution. The scheme is derived from the masked account
 * number and tried a second time when the first lookup is not both allowed and co-branding
 * supported. The signature path stores verification NONE. A PIN skip, a pending result and a
 * transaction update during execution are all treated as errors. Approval and decline both end
 * with a completed-status prompt whose listener returns approved or failure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.math.BigDecimal;
import java.util.Locale;

import javax.inject.Inject;

//US magstripe
public class PaymentUsMagstripeRefundWorkflow extends AbstractPaymentWorkflow {
    /**
     * Written by runCvmFlow before setCustomerVerification and handleDccStep read it. Only the
     * callback state's onCancel sets it to false.
     */
    private boolean signatureRequired = true;

    /**
     * Unlike the charge flow, no image helper and no scheme resolver are passed in, since the
     * refund never captures a signature and resolves the scheme itself.
     */
    @Inject
    public PaymentUsMagstripeRefundWorkflow(TransactionProcessor transactionProcessor,
                                            Configuration configuration,
                                            Locale locale,
                                            DefaultTransaction transaction,
                                            TransactionStateFactory transactionStateFactory,
                                            Profiler profiler) {
        super(transactionProcessor, configuration, locale, transaction, transactionStateFactory, profiler, new TransactionDisplayPresenter(), new PaymentTextDisplayerHelperCommon());
    }

    @Override
    protected void internalStart() {
        // Cancels the pending idle-screen timeout before this workflow starts showing prompts.
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        showProcessingPrompt();
    }

    private void showProcessingPrompt() {
        // The scheme check runs only after the processing prompt has been shown, and a display
        // failure ends the refund as a terminal error.
        paymentTextDisplayerHelper.showTypePrompt(transaction.getAccessory(),
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        this::onProcessingPromptShown,
                        this::onProcessingDisplayError),
                LocalizationPrompt.PROCESSING_TRANSACTION,
                transaction.getType(),
                transaction.getAmount(),
                transaction.getCurrency());
    }

    private void onProcessingPromptShown(final Accessory accessory,
                                         final LocalizationPrompt givenLocalizationPrompt) {
        checkCardSupported();
    }

    private void onProcessingDisplayError(final Accessory accessory,
                                          final MposError mposError) {
        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
    }

    private void onDisplayError(Accessory accessory, MposError mposError) {
        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
    }

    /**
     * The success flag is captured in the listener lambda and applied only after the status prompt
     * has been displayed.
     */
    private void showCompletedPrompt(boolean transactionStatusSuccessful) {
        paymentTextDisplayerHelper.showStatusPrompt(transaction.getAccessory(),
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory1, prompt) -> onCompletedPrompt(transactionStatusSuccessful, accessory1, prompt),
                        this::onDisplayError),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(),
                transaction.getType(), transaction.getWorkflow(),
                transaction.getAmount(), transaction.getCurrency());
    }

    private void onCompletedPrompt(final boolean transactionStatusSuccessful,
                                   final Accessory accessory,
                                   final LocalizationPrompt givenLocalizationPrompt) {
        if (transactionStatusSuccessful) {
            returnApproved();
        } else {
            // On a decline, the error stored on the transaction by the execution step is returned
            // as the failure.
            MposError mposTransactionError = transaction.getError();
            returnFailure(mposTransactionError);
        }
    }

    private void checkCardSupported() {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        Log.i("PaymentUsMagstripeRefundWorkflow", "card was resolved to: " + paymentDetails.getScheme() + ", now evaluating if supported");

        ProcessingOptionsContainer configuration = getConfiguration().getProcessingOptionsContainer();

        // The wrapper exposes the magstripe track information and the scheme name. Both lookups
        // below update it, so it matches the payment details.
        PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        String magstripeMaskedPan = magstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();
        boolean maestroEnabled = true;
        // The first lookup runs with maestroEnabled set to true. Each result is written both to
        // the payment details and to the wrapper's scheme name.
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(magstripeMaskedPan, maestroEnabled);
        paymentDetails.setScheme(scheme);
        magstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme));

        boolean transactionSupported = configuration.isTransactionAllowed(paymentDetails.getScheme(), paymentDetails.getSource(), transaction.getType());
        boolean schemeCoBranded = configuration.isCoBrandingSupported(paymentDetails.getScheme(), paymentDetails.getSource());

        // The first result is kept only when the transaction type is allowed and co-branding is
        // supported for that scheme and source. Otherwise the lookup is repeated with
        // maestroEnabled set to false, and that second result needs only the transaction-allowed
        // check.
        if (transactionSupported && schemeCoBranded) {
            startCardWorkflow();
        } else {
            // retry the scheme lookup without maestro
            maestroEnabled = false;
            scheme = CardHelper.schemeForAccountNumber(magstripeMaskedPan, maestroEnabled);
            paymentDetails.setScheme(scheme);
            magstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme));

            if (configuration.isTransactionAllowed(paymentDetails.getScheme(), paymentDetails.getSource(), transaction.getType())){
                startCardWorkflow();
            } else {
                // card is not supported
                Log.i("PaymentUsMagstripeRefundWorkflow", "card is not supported, reverting back");
                // Neither lookup gave a scheme that allows a refund, so the workflow hands back
                // CARD_NOT_SUPPORTED.
                returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
            }

        }
    }

    private boolean isCreditDebitSelectionRequired() {
        return getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors()
                .contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT);
    }

    private void startCardWorkflow() {
        final ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        // When the service-code fragment calls onStop, the flow continues to CVM handling. Any
        // state reported through onUpdate is returned as a fallback.
        workflowFragment = fragmentFactory.createMagstripeServiceCodeWorkflow(transaction, processingOptionsContainer, new CompletionListener() {
            @Override
            public void onStop() {
                runCvmFlow();
            }

            @Override
            public void onUpdate(DetectCardState state) {
                returnFallback(state);
            }
        });
        workflowFragment.start();
    }

    private void runCvmFlow() {
        // Without PIN encryption or auto-capture, the refund skips the credit/debit step and takes
        // the signature path.
        if (!IccDataHelper.isPinEncryptionReady(transaction.getAccessory()) || !transaction.isAutoCapture()) {
            signatureRequired = true;
            setCustomerVerification();
            return;
        }

        boolean isCreditDebitSelectionRequired = isCreditDebitSelectionRequired();
        // Success keeps the signature path, and cancel switches to the limit-based PIN decision. A
        // failure is a terminal error, and an abort voids with the fragment's code.
        workflowFragment = getFragmentFactory().createCallbackTransactionState(transaction, isCreditDebitSelectionRequired, this, new WorkflowEventListener() {
            @Override
            public void onSuccess() {
                signatureRequired = true;
                setCustomerVerification();
            }

            @Override
            public void onFailure(MposError mposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
            }

            @Override
            public void onAbort(TransactionStatusDetailsCodes statusDetailsCodes) {
                voidTransaction(statusDetailsCodes);
            }

            @Override
            public void onCancel() {
                signatureRequired = false;
                setCustomerVerification();
            }
        });
        workflowFragment.start();
    }

    private void setCustomerVerification() {

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        if (signatureRequired) {
            // On the signature path the refund stores NONE, not SIGNATURE, and then continues to
            // DCC.
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
            handleDccStep();
        } else {
            String logString = "checking processingOptions for scheme " + paymentDetails.getScheme() + ", using source " + paymentDetails.getSource();
            BigDecimal noCvmLimit = getConfiguration().getProcessingOptionsContainer().getProcessingOptions(paymentDetails.getScheme(), paymentDetails.getSource()).getNoCvmLimit();
            // With a limit of 50.00, a refund of 50.00 gets NONE and a refund of 50.01 gets
            // PIN_ONLINE, using the options for the scheme chosen in checkCardSupported.
            paymentDetails.setCustomerVerificationDetailed(transaction.getAmount().compareTo(noCvmLimit) <= 0 ? PaymentDetailsCustomerVerificationDetailed.NONE : PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);

            handleDccStep();
        }
    }

    private void handleDccStep() {
        // DCC is offered only on the signature path, and it continues into handlePinEntry. The
        // non-signature path goes straight to PIN entry.
        if (!signatureRequired) {
            handlePinEntry();
        } else {
            this.handleDcc(false, this::handlePinEntry);
        }
    }

    private void handlePinEntry() {
        // A verification that does not call for a PIN goes directly to online execution.
        if (!getCVMDetailed().isPin()) {
            runPaymentExecution();
            return;
        }
        // When a PIN is required but the accessory cannot encrypt one, the card is reported as not
        // supported.
        if (!IccDataHelper.isPinEncryptionReady(transaction.getAccessory())) {
            returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
            return;
        }

        workflowFragment = getFragmentFactory().createPinRequestState(transaction, this, false, new FragmentCallbacks() {
            @Override
            public void onFailed(MposError mposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
            }

            @Override
            public void onCancelled() {
                runPaymentExecution();
            }

            @Override
            public void onTimeout() {
                abortTransaction();
            }

            @Override
            public void onSkipped() {
                // A PIN bypass is not accepted for refunds and is reported as an internal
                // inconsistency instead of falling back to signature.
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "PIN bypass was triggered but not enabled"));
            }
        });
        workflowFragment.start();
    }

    private void runPaymentExecution() {
        // The workflow state becomes IN_PAYMENT before the online request. The refund never moves
        // to POST_PAYMENT.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        // Approval and decline both show the completed prompt with opposite flags. Both failure
        // callbacks end in errorTransaction without a code, while an update or a pending result
        // ends with ERROR_SERVER_INVALID_TRANSACTION_STATUS.
        workflowFragment = getFragmentFactory().createExecuteTransactionWorkflow(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                showCompletedPrompt(true);
            }

            @Override
            public void onOnlineFailure(MposError mposError) {
                errorTransaction(mposError);
            }

            @Override
            public void onTransactionUpdated(DefaultTransaction originalTransaction, DefaultTransaction updatedTransaction) {
                // The error message includes the status code of the updated transaction, not that
                // of the transaction this workflow holds.
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_TRANSACTION_STATUS,
                        new DefaultMposError(ErrorType.SERVER_ERROR, String.format("The server returned with status %s during execute", updatedTransaction.getStatusDetails().getCode())));
            }

            @Override
            public void onPending() {
                // A pending result is unexpected for a refund. The message reports the status code
                // currently stored on the transaction.
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_TRANSACTION_STATUS,
                        new DefaultMposError(ErrorType.SERVER_ERROR, String.format("The server returned with status %s during execute", transaction.getStatusDetails().getCode())));
            }

            @Override
            public void onFailed(MposError mposError) {
                errorTransaction(mposError);
            }

            @Override
            public void onDeclined() {
                showCompletedPrompt(false);
            }
        });
        workflowFragment.start();
    }

}
