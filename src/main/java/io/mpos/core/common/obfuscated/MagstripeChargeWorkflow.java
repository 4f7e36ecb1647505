/*
 * Drives a magnetic-stripe charge from the first terminal prompt through to approval, decline,
 * abort, error or fallback. Each step starts either a display call or a fragment from the
 * TransactionStateFactory, stores the fragment in workflowFragment, and continues only from that
 * fragment's callback. The steps therefore run strictly in order: processing prompt, scheme check,
 * service-code fragment, choice of cardholder verification, DCC handling, optional PIN entry,
 * online execution, and then signature, identification and finalization when needed. The detailed
 * customer verification stored on the payment details is the shared state that carries the
 * verification choice forward into PIN entry and the later steps.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.Locale;

import javax.inject.Inject;

public class MagstripeChargeWorkflow extends AbstractPaymentWorkflow {
    /**
     * Maps the swiped card to a payment scheme under the current processing options. It is
     * consulted once per run, in checkSchemeSupport.
     */
    private final PaymentSchemeResolver schemeResolver;

    @Inject
    public MagstripeChargeWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale,
                                   DefaultTransaction transaction, TransactionStateFactory fragmentFactory,
                                   AbstractImageHelper imageHelper, PaymentSchemeResolver schemeResolver, Profiler profiler, PaymentAccessoryOperations paymentTextDisplayer) {
        // Unlike the refund workflow, this passes an image helper up to the superclass and always
        // creates a fresh PaymentTextDisplayerHelperCommon as the display helper, so no helper is
        // injected here.
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, imageHelper,
                profiler, paymentTextDisplayer, new PaymentTextDisplayerHelperCommon());
        this.schemeResolver = schemeResolver;
        this.paymentTextDisplayer = paymentTextDisplayer;
    }

    @Override
    protected void internalStart() {
        // Cancels the idle screen that would otherwise appear after a timeout. Verification is
        // then reset to NONE, so the later steps start from NONE and only
        // applyCustomerVerification or applyMagstripeVerification store a real method.
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        showProcessingPrompt();
    }


    private void showProcessingPrompt() {
        // Shows the PROCESSING_TRANSACTION prompt with the transaction type, amount and currency.
        // The flow moves on to the scheme check only when the prompt succeeds. A display failure
        // ends the transaction with ERROR_TERMINAL_ERROR and carries the accessory's error.
        paymentTextDisplayerHelper.showTypePrompt(transaction.getAccessory(),
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        this::onProcessingPromptSucceeded,
                        this::onProcessingPromptFailed),
                LocalizationPrompt.PROCESSING_TRANSACTION,
                transaction.getType(),
                transaction.getAmount(),
                transaction.getCurrency());
    }

    private void onProcessingPromptSucceeded(Accessory accessory, LocalizationPrompt type) {
        checkSchemeSupport();
    }

    private void onProcessingPromptFailed(Accessory accessory, MposError mposError) {
        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
    }

    /**
     * Starts the card resolution fragment.
     */
    public void startCardResolution() {
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        // The service-code fragment reports back on one of two paths. onStop moves on to choosing
        // the cardholder verification. onUpdate passes its DetectCardState straight to
        // returnFallback, which ends this charge with a fallback.
        workflowFragment = fragmentFactory.createMagstripeServiceCodeWorkflow(transaction, processingOptionsContainer,
                new CompletionListener() {
                    @Override
                    public void onStop() {
                        applyCustomerVerification();
                    }

                    @Override
                    public void onUpdate(DetectCardState fallbackReason) {
                        returnFallback(fallbackReason);
                    }
                });
        workflowFragment.start();
    }

    /**
     * Runs after the processing prompt succeeds. UNKNOWN and VALUE_LINK are both treated as
     * unsupported and end in a CARD_NOT_SUPPORTED fallback. Any other resolved scheme continues to
     * card resolution.
     */
    private void checkSchemeSupport() {
        // The logged scheme is the one already on the payment details, read before resolveScheme
        // runs.
        Log.i("PaymentMagstripeChargeWorkflow", "card was resolved to: " + transaction.getPaymentDetails().getScheme() + ", now evaluating if supported");
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        PaymentDetailsScheme paymentDetailsScheme = schemeResolver.resolveScheme(processingOptionsContainer, transaction);

        if(paymentDetailsScheme == PaymentDetailsScheme.UNKNOWN || paymentDetailsScheme == PaymentDetailsScheme.VALUE_LINK ) {
            Log.i("PaymentMagstripeChargeWorkflow", "card is not supported, rolling back.");
            returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
        } else {
            startCardResolution();
        }
    }


    /**
     * Maps the CVM configured for the card to a detailed verification method. SIGNATURE stays
     * signature, PIN becomes online PIN and NONE stays none; each of these is stored and then goes
     * on to DCC handling. DEFAULT defers to the card's own magstripe data. Any other value returns
     * without storing anything or starting another step.
     */
    private void applyCustomerVerification() {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        // Options are looked up by both scheme and source, so one scheme can carry different CVM
        // rules for different card sources.
        ProcessingOptions processingOptions = getConfiguration().getProcessingOptionsContainer().getProcessingOptions(paymentDetails.getScheme(),
                paymentDetails.getSource());
        ProcessingOptions.CVM processingOptionsCvm = processingOptions.getCvm();

        PaymentDetailsCustomerVerificationDetailed cvmDetailed = null;

        switch (processingOptionsCvm) {
            case SIGNATURE:
                cvmDetailed = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
                break;

            case PIN:
                cvmDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
                break;

            case NONE:
                cvmDetailed = PaymentDetailsCustomerVerificationDetailed.NONE;
                break;

            case DEFAULT:
                applyMagstripeVerification();
                return;

            default:
                return;
        }

        paymentDetails.setCustomerVerificationDetailed(cvmDetailed);
        handleDccAndProceed();
    }

    /**
     * A scheme rule that forces PIN overrides everything else; otherwise the service code decides.
     * A PIN-required code gives PIN_ONLINE when PIN encryption is ready, and a CARD_NOT_SUPPORTED
     * fallback when it is not. A PIN-when-feasible code gives PIN_ONLINE if encryption is ready
     * and SIGNATURE if not. Any other code gives SIGNATURE.
     */
    private void applyMagstripeVerification() {
        MagstripeInformation magstripeInformation = new PaymentDetailsMagstripeWrapper(transaction.getPaymentDetails()).getMagstripeInformation();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        // Signature is the starting value, so only the branches below can change it to online PIN.
        PaymentDetailsCustomerVerificationDetailed cvmDetailed = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        
        // When the scheme forces PIN, encryption readiness is not checked here. startPinEntry
        // checks it later and falls back if PIN encryption is unavailable.
        boolean cvmIsOnlinePin = new PaymentDetailsSchemesContainer(paymentDetails.getScheme()).isMagstripeForcePin();
        if (cvmIsOnlinePin) {
            Log.i("PaymentMagstripeChargeWorkflow", "forcing online PIN per scheme rules");
            cvmDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
        } else {
            boolean pinRequired = magstripeInformation.getServiceCode().serviceCodeIndicatesPINRequired();
            if (pinRequired) {
                Log.i("PaymentMagstripeChargeWorkflow", "card requires PIN");
                if (!IccDataHelper.isPinEncryptionReady(transaction.getAccessory())) {
                    // Returns before any verification is stored, so the payment details keep the
                    // NONE value set in internalStart.
                    returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
                    return;
                } else {
                    cvmDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
                }
            } else if (magstripeInformation.getServiceCode().serviceCodeIndicatesPINWhenFeasible()) {
                Log.i("PaymentMagstripeChargeWorkflow", "card requires PIN when feasible");
                if (IccDataHelper.isPinEncryptionReady(transaction.getAccessory())) {
                    cvmDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE;
                } else {
                    cvmDetailed = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
                }
            } else {
                cvmDetailed = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
            }
        }

        paymentDetails.setCustomerVerificationDetailed(cvmDetailed);
        handleDccAndProceed();
    }

    private void handleDccAndProceed() {
        // handleDcc receives false and startPinEntry as its continuation, so PIN entry begins only
        // once DCC handling calls back.
        handleDcc(false, this::startPinEntry);
    }

    private void startPinEntry() {
        // Branches on whether the chosen verification is a PIN method. Every path through this
        // method ends the on-device processing measurement exactly once, with a label, before
        // either the online step or an exit.
        if (getCVMDetailed().isPin()) {
            if(IccDataHelper.isPinEncryptionReady(transaction.getAccessory())) {
                // Whether the cardholder may bypass PIN comes from the scheme's magstripe rules,
                // not from the processing options.
                boolean pinCancelAllowed = new PaymentDetailsSchemesContainer(transaction.getPaymentDetails().getScheme()).isMagstripeAllowPinBypass();
                workflowFragment = getFragmentFactory().createPinRequestState(transaction, this, pinCancelAllowed,
                        new FragmentCallbacks() {
                            @Override
                            public void onCancelled() {
                                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                                startPaymentWorkflow();
                            }

                            @Override
                            public void onFailed(MposError error) {
                                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
                            }

                            @Override
                            public void onTimeout() {
                                // A PIN timeout aborts the transaction instead of failing it with
                                // an error.
                                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");
                                abortTransaction();
                            }

                            @Override
                            public void onSkipped() {
                                ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
                                startPaymentWorkflow();
                            }
                        });
                workflowFragment.start();
            } else { //no PIN encryption available -> fall back
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported");
                returnFallback(DetectCardState.CARD_NOT_SUPPORTED); //no PIN entry possible
            }
        } else {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");
            startPaymentWorkflow();
        }
    }

    private void startPaymentWorkflow() {
        // The workflow is marked IN_PAYMENT before the online step. Approved goes straight to the
        // completion prompt and skips signature, identification and finalization. Only pending
        // leads to those post-payment steps. Declined voids the transaction, and both online and
        // other failures end in errorTransaction with the fragment's error. Transaction
        // replacements reported through onTransactionUpdated are ignored here.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = getFragmentFactory().createExecuteTransactionWorkflow(transaction, this,
                transactionProcessor, new FragmentCallbacks() {
                    @Override
                    public void onTransactionUpdated(DefaultTransaction oldTransaction, DefaultTransaction updatedTransaction) {}

                    @Override
                    public void onApproved() {
                        showCompletionPrompt();
                    }

                    @Override
                    public void onOnlineFailure(MposError error) {
                        errorTransaction(error);
                    }

                    @Override
                    public void onPending() {
                        startSignatureWorkflow();
                    }

                    @Override
                    public void onDeclined() {
                        voidTransaction();
                    }

                    @Override
                    public void onFailed(MposError error) {
                        errorTransaction(error);
                    }
                });
        workflowFragment.start();
    }

    private void showCompletionPrompt() {
        // The amount text is built from the transaction currency and the accessory's locale, not
        // the workflow locale, and is passed along with the raw amount and currency.
        // returnApproved runs only after the prompt succeeds. A display failure turns the approved
        // charge into a terminal error.
        PaymentAccessory accessory = transaction.getAccessory();
        final CurrencyWrapper currencyWrapper = new CurrencyWrapper(transaction.getCurrency(), accessory.getLocale());
        final String amountAndCurrency = currencyWrapper.formatAmountAndCurrency(transaction.getAmount());
        paymentTextDisplayerHelper.showStatusPromptWithArgs(accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        this::returnApprovedAfterPrompt,
                        this::reportTerminalError),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(),
                transaction.getType(),
                transaction.getWorkflow(),
                transaction.getAmount(),
                transaction.getCurrency(),
                amountAndCurrency);
    }

    private void returnApprovedAfterPrompt(Accessory accessory, LocalizationPrompt type) {
        returnApproved();
    }

    private void reportTerminalError(Accessory accessory, MposError mposError) {
        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
    }

    private void startSignatureWorkflow() {
        // Reached only from a pending online result. If the payment details require a signature,
        // the workflow moves to POST_PAYMENT, hands the signature step's boolean result to
        // handleAbortResult, and voids the transaction if the step fails. Otherwise it goes
        // straight to the identification check.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        if(paymentDetails.requiresSignature()) {
            updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
            workflowFragment = getFragmentFactory().createSignatureWorkflowStep(transaction, this,
                    abstractImageHelper,
                    result -> handleAbortResult(result),
                    new FragmentCallbacks() {
                        @Override
                        public void onFailed(MposError error) {
                            voidTransaction();
                        }
                    });
            workflowFragment.start();
        } else {
            startPostPaymentWorkflow();
        }
    }

    /**
     * A false result ends the charge as a merchant abort. The TRANSACTION_ABORTED error is set on
     * the transaction first, so the transaction carries both an error and the
     * ABORTED_MERCHANT_ABORTED status code.
     */
    private void handleAbortResult(boolean transactionMarkedSuccessful) {
        if(transactionMarkedSuccessful) {
            startPostPaymentWorkflow();
        } else {
            DefaultMposError mposError = new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant");
            transaction.setError(mposError);
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        }
    }

    private void startPostPaymentWorkflow() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        // IccDataHelper decides whether identification is needed. If it is, the fragment's result
        // goes to handleVerificationResult and a fragment failure voids the transaction. Otherwise
        // finalization starts directly.
        boolean verificationRequired = IccDataHelper.isIdentificationRequired(transaction);
        if(verificationRequired) {
            workflowFragment = getFragmentFactory().createIdentificationWorkflowStep(transaction, this, result -> handleVerificationResult(result), new FragmentCallbacks() {
                @Override
                public void onFailed(MposError error) {
                    voidTransaction();
                }
            });
            workflowFragment.start();
        } else {
            startFinalization();
        }
    }

    private void handleVerificationResult(boolean verificationOkay) {
        if(verificationOkay) {
            startFinalization();
        } else {
            // A failed identification voids the transaction with
            // DECLINED_CARD_OR_TERMINAL_DECLINED instead of aborting it.
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }
    }

    private void startFinalization() {
        // This is the last step on the pending path. An approved finalization calls returnApproved
        // without the completion prompt that the direct approval path shows. A decline returns the
        // transaction's current error as the failure. A failure calls errorTransaction with no
        // arguments.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        workflowFragment = getFragmentFactory().createTransactionFinalizer(transaction, this,
                transactionProcessor, new FragmentCallbacks() {
                    @Override
                    public void onApproved() {
                        returnApproved();
                    }

                    @Override
                    public void onFailed(MposError error) {
                        errorTransaction();
                    }

                    @Override
                    public void onDeclined() {
                        returnFailure(transaction.getError());
                    }
                });
        workflowFragment.start();
    }
}
