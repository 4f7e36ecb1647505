/*
 * Runs a card-present magstripe charge as a chain of asynchronous steps, where each step starts
 * the next from its callback. The chain is: a processing prompt, a scheme support check, a
 * service-code fragment, an optional credit/debit callback state, customer-verification selection,
 * DCC, PIN entry, online execution, and then signature capture or identification before the
 * finalizer. Each fragment-based step stores its fragment in the inherited workflowFragment field
 * and starts it. The signatureRequired flag is written in runCvmFlow and read by
 * setCustomerVerification and handleDccStep, so those two must run after runCvmFlow. Every failure
 * ends through a base-class method: errorTransaction, voidTransaction, abortTransaction or
 * returnFallback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.math.BigDecimal;
import java.util.Locale;

import javax.inject.Inject;

//US magstripe
public class PaymentUsMagstripeChargeWorkflow extends AbstractPaymentWorkflow {
    /**
     * Starts as true and is set again on every path through runCvmFlow before it is read. It
     * becomes false only when the credit/debit callback state reports onCancel, which switches
     * verification to the no-CVM-limit rule and skips DCC.
     */
    private boolean signatureRequired = true;
    /**
     * Used once, in checkCardSupported, to decide which scheme the card belongs to from the
     * processing options.
     */
    private final PaymentSchemeResolver schemeResolver;

    /**
     * Passes the shared collaborators to the base class together with a new presenter and text
     * helper. The scheme resolver is the only dependency this class keeps for itself.
     */
    @Inject
    public PaymentUsMagstripeChargeWorkflow(TransactionProcessor transactionProcessor,
                                            Configuration configuration,
                                            Locale locale,
                                            DefaultTransaction transaction,
                                            TransactionStateFactory transactionStateFactory,
                                            AbstractImageHelper abstractImageHelper,
                                            PaymentSchemeResolver schemeResolver,
                                            Profiler profiler) {
        super(transactionProcessor, configuration, locale, transaction, transactionStateFactory, abstractImageHelper, profiler, new TransactionDisplayPresenter(), new PaymentTextDisplayerHelperCommon());
        this.schemeResolver = schemeResolver;
    }

    @Override
    protected void internalStart() {
        // Cancels the accessory's pending idle-screen timeout before this workflow starts writing
        // its own prompts to the display.
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        // Resets the detailed verification to NONE, so it holds only what setCustomerVerification
        // or the PIN step later writes.
        paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        showProcessingPrompt();
    }

    private void showProcessingPrompt() {
        // The prompt is asynchronous. The flow continues only from the success listener into
        // checkCardSupported, and a display failure ends the transaction as a terminal error.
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

    private void checkCardSupported() {
        Log.i("PaymentUsMagstripeChargeWorkflow", "card was resolved to: " + transaction.getPaymentDetails().getScheme() + ", now evaluating if supported");

        ProcessingOptionsContainer configuration = getConfiguration().getProcessingOptionsContainer();

        // Support is decided by the resolver's answer, not by the scheme already stored in the
        // payment details that the log line prints.
        PaymentDetailsScheme scheme = schemeResolver.resolveScheme(configuration, transaction);

        // UNKNOWN and VALUE_LINK both leave through returnFallback with CARD_NOT_SUPPORTED. Any
        // other scheme goes on to the service-code fragment.
        if (scheme == PaymentDetailsScheme.UNKNOWN || scheme == PaymentDetailsScheme.VALUE_LINK) {
            Log.i("PaymentUsMagstripeChargeWorkflow", "card is not supported, rolling back.");

            returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
        } else {
            startCardWorkflow();
        }
    }

    /**
     * True only when the configured accessory behaviors contain the merchant credit/debit
     * selection flag. The result is handed to the callback transaction state.
     */
    private boolean isCreditDebitSelectionRequired() {
        return getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors()
                .contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT);
    }

    private void startCardWorkflow() {
        final ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        // When the service-code fragment calls onStop, the flow moves to CVM handling. Any state
        // it reports through onUpdate is returned as a fallback, which ends this workflow with
        // that detection state.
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
        // If the accessory cannot encrypt a PIN, or the transaction is not auto-capture, no
        // credit/debit step runs and the signature path is chosen directly.
        if (!IccDataHelper.isPinEncryptionReady(transaction.getAccessory()) || !transaction.isAutoCapture()) {
            signatureRequired = true;
            setCustomerVerification();
            return;
        }

        boolean isCreditDebitSelectionRequired = isCreditDebitSelectionRequired();
        // onSuccess and onCancel both continue to setCustomerVerification and differ only in the
        // flag they set: success keeps the signature path, while cancel switches to the
        // limit-based PIN decision.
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
                // An abort from the fragment voids the transaction using the status code that the
                // fragment supplies.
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
        // The signature path always marks the verification as SIGNATURE and then offers DCC.
        if (signatureRequired) {
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
            handleDccStep();
        } else {
            String logString = "checking processingOptions for scheme " + paymentDetails.getScheme() + ", using source " + paymentDetails.getSource();
            BigDecimal noCvmLimit = getConfiguration().getProcessingOptionsContainer().getProcessingOptions(paymentDetails.getScheme(), paymentDetails.getSource()).getNoCvmLimit();
            // The limit is looked up for the card's scheme and source. For example, with a limit
            // of 50.00, an amount of 50.00 compares as 0 and gets NONE, while 50.01 compares as 1
            // and gets PIN_ONLINE.
            paymentDetails.setCustomerVerificationDetailed(transaction.getAmount().compareTo(noCvmLimit) <= 0 ? PaymentDetailsCustomerVerificationDetailed.NONE : PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);

            handleDccStep();
        }
    }

    private void handleDccStep() {
        // DCC is offered only on the signature path, and handleDcc calls handlePinEntry as its
        // continuation. The non-signature path goes straight to PIN entry.
        if (!signatureRequired) {
            handlePinEntry();
        } else {
            this.handleDcc(false, this::handlePinEntry);
        }
    }

    private void handlePinEntry() {
        // getCVMDetailed reflects what setCustomerVerification stored. A verification that does
        // not call for a PIN skips directly to online execution.
        if (!getCVMDetailed().isPin()) {
            runPaymentExecution();
            return;
        }
        // When a PIN is required but the accessory cannot encrypt one, the card is reported as not
        // supported instead of being executed without a PIN.
        if (!IccDataHelper.isPinEncryptionReady(transaction.getAccessory())) {
            returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
            return;
        }

        // Four outcomes are handled: failure is a terminal error, cancel still executes with the
        // stored verification, timeout aborts, and skip falls back to signature.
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
                DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
                // Switching to SIGNATURE before execution lets the post-payment step see a
                // signature-based verification for this transaction.
                paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                runPaymentExecution();
            }
        });
        workflowFragment.start();
    }

    private void runPaymentExecution() {
        // The workflow state moves to IN_PAYMENT before the online request, and to POST_PAYMENT
        // once the result needs follow-up.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        // Approval shows the completed prompt and then returns approved. Pending runs the
        // post-payment steps, decline voids, and both failure callbacks end in errorTransaction.
        // An updated transaction is ignored here.
        workflowFragment = getFragmentFactory().createExecuteTransactionWorkflow(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                displayCompletedStatus();
            }

            @Override
            public void onOnlineFailure(MposError mposError) {
                errorTransaction(mposError);
            }

            @Override
            public void onTransactionUpdated(DefaultTransaction originalTransaction, DefaultTransaction updatedTransaction) {

            }

            @Override
            public void onPending() {
                handlePostPayment();
            }

            @Override
            public void onFailed(MposError mposError) {
                errorTransaction(mposError);
            }

            @Override
            public void onDeclined() {
                voidTransaction();
            }
        });
        workflowFragment.start();
    }

    private void handlePostPayment() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        // A required signature takes priority. Identification is checked only when no signature is
        // needed, and when neither is needed the transaction is finalized directly.
        if (((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature()) {
            runSignatureCapture();
        } else {
            if (IccDataHelper.isIdentificationRequired(transaction)) {
                runMerchantSignatureCheck();
            } else {
                completeTransaction();
            }
        }
    }

    private void runSignatureCapture() {
        // The lambda receives the merchant's decision from the signature step, and a failure
        // inside that step voids the transaction.
        workflowFragment = getFragmentFactory().createSignatureWorkflowStep(transaction, this, abstractImageHelper, (__merchantWantsToVoid) -> onMerchantAbortDecision(__merchantWantsToVoid), new FragmentCallbacks() {
            @Override
            public void onFailed(MposError mposError) {
                voidTransaction();
            }
        });
        workflowFragment.start();
    }

    private void onMerchantAbortDecision(boolean merchantAbort) {
        // A true decision finalizes the transaction. False stores a TRANSACTION_ABORTED error on
        // the transaction first, so that later reads of getError see it, and then aborts with
        // ABORTED_MERCHANT_ABORTED.
        if (merchantAbort) {
            completeTransaction();
        } else {
            DefaultMposError mposError = new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant");
            transaction.setError(mposError);
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        }
    }

    private void runMerchantSignatureCheck() {
        // The identification step reports whether the signature matched, and a failure inside that
        // step voids the transaction.
        workflowFragment = getFragmentFactory().createIdentificationWorkflowStep(transaction, this, (__signatureValid) -> afterSignatureCheck(__signatureValid), new FragmentCallbacks() {
            @Override
            public void onFailed(MposError mposError) {
                voidTransaction();
            }
        });
        workflowFragment.start();
    }

    private void afterSignatureCheck(final boolean signatureValid) {
        // A valid signature finalizes the transaction, and a mismatch voids it as a card or
        // terminal decline.
        if (signatureValid) {
            completeTransaction();
        } else {
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }
    }

    private void completeTransaction() {
        // Every caller is a post-payment step, so this sets the same state that handlePostPayment
        // already set.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        // The finalizer's approval returns approved, its failure errors the transaction without a
        // specific code, and its decline returns failure with the error held on the transaction.
        workflowFragment = getFragmentFactory().createTransactionFinalizer(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                returnApproved();
            }

            @Override
            public void onFailed(MposError mposError) {
                errorTransaction();
            }

            @Override
            public void onDeclined() {
                returnFailure(transaction.getError());
            }
        });
        workflowFragment.start();
    }

    private void displayCompletedStatus() {
        final PaymentAccessory accessory = transaction.getAccessory();
        // Formats the amount using the transaction currency and the accessory's locale, so the
        // completed prompt can show a ready-made amount string as its last argument.
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(transaction.getCurrency(), accessory.getLocale());
        String formattedAmountAndCurrency = currencyWrapper.formatAmountAndCurrency(transaction.getAmount());
        paymentTextDisplayerHelper.showStatusPromptWithArgs(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        this::onApprovedPrompt,
                        this::onDisplayError),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(),
                transaction.getType(),
                transaction.getWorkflow(),
                transaction.getAmount(),
                transaction.getCurrency(),
                formattedAmountAndCurrency);
    }

    /**
     * The approved result is returned only after the completed prompt has been shown on the
     * accessory.
     */
    private void onApprovedPrompt(Accessory accessory, LocalizationPrompt prompt) {
        returnApproved();
    }

    private void onDisplayError(Accessory accessory, MposError mposError) {
        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
    }

}
