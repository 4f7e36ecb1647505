/*
 * Drives a card payment in which the terminal may not approve on its own. The accessory is first
 * started with amount and currency, then the card processing module runs with ICC and magstripe
 * active, and its listener callbacks lead to online execution, a server-side run after an offline
 * decline, voiding with AAC data, fallback or error. The outcome of the execute-transaction
 * fragment is routed by transaction status to signature and identification steps, approval, or
 * void. returnApproved, returnAbortSuccess and returnFailure are overridden so that each first
 * waits for card removal through pinHandler and then performs one more accessory step before
 * calling the base-class result. The transaction, the accessory and the current workflowFragment
 * are shared by all steps, and each step assigns workflowFragment before starting it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.payworks.services.response.dto.AdditionalCustomerVerification;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionFlags;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Operates the lifecycle of a transaction by collaborating with transaction processor and accessory. Once the
 * transaction goes through the entire lifecycle the workflow will transition it into one of its final states
 * (completed, declined, error).
 */
public class PaymentOfflineIccChargeWorkflow extends AbstractPaymentWorkflow {

    /**
     * Accessory operations used to start the transaction with the amount, forward PIN data,
     * reconnect after application selection and run the final cancel, finish or step before a
     * result is returned.
     */
    private final PaymentAccessoryOperations pinHandler;
    /**
     * Taken from the transaction at construction; awaitCardRemoval treats a null accessory as "no
     * card present".
     */
    private AbstractPaymentAccessory accessory;

    @Inject
    public PaymentOfflineIccChargeWorkflow(TransactionProcessor transactionProcessor, Configuration configuration,
                                           Locale locale, DefaultTransaction transaction, TransactionStateFactory stateFactory,
                                           AbstractImageHelper imageHelper, PaymentAccessoryOperations pinHandler,
                                           Profiler profiler) {
        // A new presenter and text helper are created for each workflow instance rather than
        // injected.
        super(transactionProcessor, configuration, locale, transaction, stateFactory, imageHelper, profiler,
                new TransactionDisplayPresenter(), new PaymentTextDisplayerHelperCommon());
        this.accessory = transaction.getAccessory();
        this.pinHandler = pinHandler;
    }

    @Override
    protected void internalStart() {
        String startMessage = "starting workflow: " + this;

        // Stops a scheduled return of the terminal display to its idle screen before the payment
        // starts.
        this.accessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

		((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        // The detailed CVM is reset to NONE just above, so values from an earlier run cannot reach
        // the receipt; handleOnlineAuthorization or applyServerBasedCvmRequirement set it later.
        startAccessoryExecution();
    }


    private void startAccessoryExecution() {
        // AWAITING_EXECUTION is published before the accessory is asked to show the amount;
        // success continues with startCardProcessing, and failure goes to errorTransaction.
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        pinHandler.startTransactionWithAmount(accessory, transaction.getType(), this::startCardProcessing, transaction.getAmount(), transaction.getCurrency(), this::errorTransaction);
    }

    private void startCardProcessing() {
        // Opens the on-device profiling measurement; the listener callbacks close it with
        // reportEnd or reportEndWithError.
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), "PaymentOfflineIccChargeWorkflow");
        // Both ICC and MAGSTRIPE interfaces are enabled, and createStartTransactionListener is
        // given as a factory, so a listener is built for the interface that actually becomes
        // active.
        accessory.getCardProcessingModule().startTransaction(transaction, pinBypassAllowed(), getAidEvaluator(), getBehaviors(), EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC, AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), this::createStartTransactionListener);
    }

    private void handleOnlineAuthorization(DefaultTransaction changedTransaction) {
        // The card asked to go online. The approval type is marked ONLINE, the ARQC data is
        // applied to the receipt, and the detailed CVM is derived from the transaction. Bypassed
        // verification methods reported on changedTransaction are copied onto the workflow's own
        // transaction before execution continues with false.
        transaction.setApprovalType(TransactionFlags.ApprovalType.ONLINE);
        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "online auth", transaction);
        IccDataHelper.applyIccDataToReceipt(new PaymentDetailsIccWrapper((DefaultPaymentDetails) changedTransaction.getPaymentDetails()).getDataArqc(), changedTransaction);
        PaymentDetailsCustomerVerificationDetailed detailedCvm = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(transaction);
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(detailedCvm);
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).addBypassedVerificationMethods(((DefaultPaymentDetails) changedTransaction.getPaymentDetails()).getBypassedVerificationMethods());
        step3_2_executeOnAccessory(false);
    }

    private void approveAfterWorkflow() {
        // Approval goes through the overridden returnApproved, so it still waits for card removal
        // before the base-class result is reported.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        returnApproved();
    }

    private void voidWithAac() {
        // AAC data from the workflow's transaction is put on the receipt before the void, so the
        // receipt carries the card's decline cryptogram.
        IccDataHelper.applyIccDataToReceipt(new PaymentDetailsIccWrapper((DefaultPaymentDetails) this.transaction.getPaymentDetails()).getDataAac(), transaction);
        voidTransaction();
    }

    private void startPaymentWorkflow() {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);

        // Approved and pending outcomes both go to routeAfterWorkflow, which reads the status
        // again. A decline voids with AAC data, and an online failure errors with
        // ERROR_SERVER_UNAVAILABLE. Transaction updates are ignored.
        this.workflowFragment = fragmentFactory.createExecuteTransactionWorkflow(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                routeAfterWorkflow();
            }

            @Override
            public void onPending() {
                routeAfterWorkflow();
            }

            @Override
            public void onDeclined() {
                voidWithAac();
            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onOnlineFailure(MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, error);
            }

            @Override
            public void onTransactionUpdated(DefaultTransaction transaction, DefaultTransaction changedTransaction) {
            }
        });

        this.workflowFragment.start();
    }

    private void routeAfterWorkflow() {
        // Example: a server result of PENDING leads to the signature and identification handling,
        // APPROVED or ACCEPTED leads to approval, and any other status, such as DECLINED, is
        // voided with AAC data.
        if (transaction.getStatus() == TransactionStatus.PENDING) {
            handlePendingStatus();
        } else if (transaction.getStatus() == TransactionStatus.APPROVED || transaction.getStatus() == TransactionStatus.ACCEPTED) {
            approveAfterWorkflow();
        } else {
            voidWithAac();
        }
    }

    private CardProcessingStartTransactionListener createStartTransactionListener(AbstractCardProcessingModule.ActiveInterface activeInterface) {
        return new CardProcessingStartTransactionListener() {

            @Override
            public void approved(PaymentAccessory paymentAccessory, DefaultTransaction changedTransaction) {
                // The workflow never accepts an offline approval by the terminal. The TC data is
                // still put on the receipt, and the transaction then ends as an error with
                // ERROR_APPROVED_OFFLINE.
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved", transaction);
                IccDataHelper.applyIccDataToReceipt(new PaymentDetailsIccWrapper(transaction.getPaymentDetails()).getDataTc(), transaction);
                errorTransaction(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE,
                        new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Transaction was incorrectly approved by the terminal"));
            }

            @Override
            public void accountSelection() {
                // Account selection is not handled by this workflow and ends the transaction as an
                // error.
                errorTransaction();
            }

            @Override
            public void appSelection(PaymentAccessory paymentAccessory, DefaultTransaction changedTransaction,
                                     List<ApplicationInformation> applications) {
                requestApplicationSelectionFromShopper(applications);
            }

            // No action is taken here; manual selection is not handled by this workflow.
            @Override
            public void manualApplicationSelection(PaymentAccessory accessory,
                                                   DefaultTransaction transaction) {
            }

            @Override
            public void emvError(PaymentAccessory accessory, DefaultTransaction changedTransaction, AbstractCardProcessingModule.EmvErrorType type, AbstractCardProcessingModule.FallbackStatus status) {
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), ProcessingOnDeviceMeasurement.informationFromEmvError(changedTransaction, type, status));
                handleEmvError(type, status);
            }

            @Override
            public void alternativeCard(PaymentAccessory accessory, DefaultTransaction changedTransaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation, boolean signatureSupported) {
                // Only the profiling measurement is closed; no state change or result follows from
                // this callback.
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "alternative card", changedTransaction);
            }

            @Override
            public void onlineAuthorization(PaymentAccessory paymentAccessory, DefaultTransaction changedTransaction) {
                handleOnlineAuthorization(changedTransaction);
            }

            @Override
            public void pinUpdate(PaymentAccessory accessory, DefaultTransaction changedTransaction,
                                  PinInformation pinInformation, String[] localizationData) {
                // PIN data from the card module is handed straight to pinHandler; no state change
                // happens here.
                pinHandler.submitPin(accessory, pinInformation);
            }

            @Override
            public void declined(PaymentAccessory paymentAccessory, DefaultTransaction changedTransaction) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "declined by terminal or card, current status: " + changedTransaction.getStatusDetails());
                // If the transaction cannot go online, the decline starts the server-side execute
                // fragment instead of ending. Otherwise the card's AAC is applied to the receipt
                // and the transaction is voided with
                // DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC.
                if (transaction.isUnableToGoOnline()) {
                    startPaymentWorkflow();
                } else {
                    IccDataHelper.applyIccDataToReceipt(new PaymentDetailsIccWrapper((DefaultPaymentDetails) changedTransaction.getPaymentDetails()).getDataAac(), transaction);
                    voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC);
                }
            }

            @Override
            public void failure(PaymentAccessory paymentAccessory, DefaultTransaction changedTransaction, MposError error) {
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", changedTransaction);
                IccDataHelper.applyIccDataToReceipt(new PaymentDetailsIccWrapper((DefaultPaymentDetails) changedTransaction.getPaymentDetails()).getDataAac(), changedTransaction);
                // Example: an error of type ACCESSORY_BATTERY_LOW becomes
                // ERROR_TERMINAL_BATTERY_LOW, and every other error type keeps
                // ERROR_TERMINAL_ERROR.
                TransactionStatusDetailsCodes code = TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR;
                if (error.getErrorType() == ErrorType.ACCESSORY_BATTERY_LOW) {
                    code = TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW;
                }
                errorTransaction(code, error);
            }

            @Override
            public void cancel(PaymentAccessory paymentAccessory, DefaultTransaction changedTransaction, AbstractCardProcessingModule.CancelReason cancelReason) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel", transaction);
                // AAC data is applied before the cancel reason is handled, so it reaches the
                // receipt whichever path handleCancelReason takes.
                IccDataHelper.applyIccDataToReceipt(new PaymentDetailsIccWrapper((DefaultPaymentDetails) changedTransaction.getPaymentDetails()).getDataAac(), changedTransaction);
                handleCancelReason(cancelReason);
            }

            @Override
            public void identified(PaymentAccessory paymentAccessory, DefaultTransaction changedTransaction) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported", changedTransaction);
                // Reaching identified ends this card attempt with the CARD_NOT_SUPPORTED fallback.
                returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
            }

            @Override
            public boolean continueAfterIdentification(PaymentAccessory paymentAccessory, DefaultTransaction changedTransaction) {
                // Processing continues only if the configured processing options allow this card's
                // scheme and source for the transaction type.
                return getConfiguration().getProcessingOptionsContainer().isTransactionAllowed(changedTransaction.getPaymentDetails().getScheme(), changedTransaction.getPaymentDetails().getSource(), changedTransaction.getType());
            }

            @Override
            public boolean dccSelection(PaymentAccessory paymentAccessory, DefaultTransaction changedTransaction) {
                // Returns true once DCC handling has been started.
                handleIccWorkflowDccRequestAndContinue();
                return true;
            }

            @Override
            public void switchToShopperLanguage(List<Locale> shopperLanguages, List<Locale> supportedLanguages, Runnable languageSwitch) {
                performShopperLanguageSwitch(shopperLanguages, supportedLanguages, accessory, languageSwitch);
            }
        };
    }

    private void requestApplicationSelectionFromShopper(List<ApplicationInformation> applications) {
        // The prompt is localized for the transaction before the state changes, so the accessory
        // receives the centered text together with the application list.
        LocalizationPromptParameters params = LocalizationPromptParameters.createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION).build();
        String[] localization = LocalizationServer.getInstance().getCenteredLocalizationArray(params);

        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION);
        accessory.getInteractionModule().requestApplicationSelection(applications, localization, new InteractionApplicationSelectionListener() {
            @Override
            public void failure(Accessory accessory, List<ApplicationInformation> applications, MposError error) {
                errorTransaction();
            }

            @Override
            public void success(Accessory accessory, List<ApplicationInformation> applications, ApplicationInformation application) {
                // The chosen application is sent only after pinHandler has reconnected the
                // accessory.
                selectApplicationOnAccessory(application);
            }
        });
    }

    private void selectApplicationOnAccessory(ApplicationInformation application) {
        // On a successful connection the card module continues with the chosen application; a
        // connection failure ends the transaction through handleAccessoryFailure.
        pinHandler.connectAccessory(accessory, () -> continueWithSelectedApplication(application), this::handleAccessoryFailure);
    }

    private void continueWithSelectedApplication(ApplicationInformation application) {
        continueTransactionWithApplication(application);
    }

    private void continueTransactionWithApplication(ApplicationInformation application) {
        // Success of the continue call is ignored; only its failure acts, ending the transaction
        // through handlePaymentAccessoryFailure.
        accessory.getCardProcessingModule().continueTransactionWithAppSelection(transaction, application, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((ignored1, ignored2) -> ignorePaymentEvent(ignored1, ignored2), this::handlePaymentAccessoryFailure));
    }

    private static void ignorePaymentEvent(PaymentAccessory accessory, DefaultTransaction transaction) {
    }

    private void handlePaymentAccessoryFailure(PaymentAccessory accessory, MposError error) {
        errorTransaction();
    }

    private void handleAccessoryFailure(Accessory accessory, MposError error) {
        errorTransaction();
    }

    private void awaitCardRemoval(GenericOperationSuccessListener<Accessory, Void> listener) {
        // With no accessory or no card inserted, the listener runs at once with a null result and
        // no prompt or state change happens.
        if (accessory == null || !accessory.isCardPresent()) {
            listener.onOperationSuccess(accessory, null);
            return;
        }

        LocalizationPrompt prompt = getCardRemovalPrompt(true);

        // The removal prompt decides the accessory call. REMOVE_CARD cancels,
        // REMOVE_CARD_WITH_STATUS finishes, and COMPLETED_WITH_STATUS performs a step. After each
        // success, card removal is detected and the listener runs.
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL);
        switch (prompt) {
            case REMOVE_CARD:
                pinHandler.cancelTransaction(accessory, transaction, () -> detectCardRemovalListener(listener), this::failWithCodes);
                break;
            case REMOVE_CARD_WITH_STATUS:
                pinHandler.finishTransaction(accessory, transaction, () -> awaitCardRemovalFromFragment(listener), this::failWithCodesAndReturn);
                break;
            case COMPLETED_WITH_STATUS:
                pinHandler.performTransactionStepWithFailureHandling(accessory, transaction, () -> awaitCardRemovalAfterVoid(listener), this::failWithCodesOnly);
                break;
        }
    }

    private void awaitCardRemovalListener(GenericOperationSuccessListener<Accessory, Void> accessoryVoidGenericOperationSuccessListener) {
        // A cancel during removal detection is ignored, and a failure reports the error through
        // the base-class returnFailure.
        accessory.getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {
            @Override
            public void success(PaymentAccessory accessory) {
                // Forwards a null result, as the no-card shortcut in awaitCardRemoval does.
                accessoryVoidGenericOperationSuccessListener.onOperationSuccess(accessory, null);
            }

            @Override
            public void failure(PaymentAccessory accessory, MposError error) {
                // The base-class returnFailure is called directly, because the overridden one
                // would start awaitCardRemoval again.
                returnFailureNow(error);
            }

            @Override
            public void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason cancelReason) {
            }
        }, true);
    }

    private void finishAfterIdentification(boolean completed) {
        // A completed identification step finalizes the transaction. An incomplete one sets a
        // TRANSACTION_ABORTED error and aborts with ABORTED_MERCHANT_ABORTED.
        if (completed) {
            step6_finalize();
        } else {
            this.transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant during identification stage"));
            this.abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        }
    }

    private void finishAfterSignature(boolean completed) {
        // A completed signature step continues to the identification check; otherwise the
        // transaction is aborted as merchant-aborted.
        if (completed) {
            finishPostPayment();
        } else {
            this.transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant"));
            this.abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        }
    }

    private void failWithCodes(TransactionStatusDetailsCodes codes, MposError error) {
        // The status details code is ignored; only the error is reported, through the base-class
        // failure path.
        returnFailureNow(error);
    }

    /**
     * The server may ask for a signature on top of the card's own verification; the detailed CVM
     * then names the signature too, so that the receipt shows it. PIN online and customer device
     * verification have no signature variant and stay as they are.
     */
    private void applyServerBasedCvmRequirement() {
        DefaultPaymentDetails details = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsCustomerVerificationDetailed cvm = details.getCustomerVerificationDetailed();
        // Nothing changes unless the server asked for a SIGNATURE and the current CVM does not
        // already require one. Example: PIN_OFFLINE_ENCIPHERED becomes
        // PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE, and a null or NONE CVM becomes SIGNATURE.
        if (details.getAdditionalCustomerVerification() != AdditionalCustomerVerification.SIGNATURE || (cvm != null && cvm.requiresSignature())) {
            return;
        }
        if (cvm == PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT) {
            details.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE);
        } else if (cvm == PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED) {
            details.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE);
        } else if (cvm != PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE && cvm != PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE) {
            details.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
        }
    }

    private void handlePendingStatus() {
        // Runs for a PENDING server result. The server-requested CVM is merged in first, so that
        // the signature check below sees it.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        applyServerBasedCvmRequirement();

        // Without a required signature the flow goes straight to the identification check;
        // otherwise a signature fragment runs and reports to finishAfterSignature.
        if (!((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature()) {
            finishPostPayment();
            return;
        }

        this.workflowFragment = fragmentFactory.createSignatureWorkflowStep(transaction, this, abstractImageHelper,
                this::finishAfterSignature,
                new FragmentCallbacks() {
                    @Override
                    public void onFailed(MposError error) {
                        // The fragment's error is stored on the transaction before
                        // errorTransaction ends it.
                        transaction.setError(error);
                        errorTransaction();
                    }
                });
        this.workflowFragment.start();
    }

    private void finishPostPayment() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        // Identification runs only when IccDataHelper reports it as required; otherwise
        // step6_finalize runs immediately.
        if (!IccDataHelper.isIdentificationRequired(transaction)) {
            step6_finalize();
            return;
        }

        this.workflowFragment = fragmentFactory.createIdentificationWorkflowStep(transaction, this, this::finishAfterIdentification,
                new FragmentCallbacks() {
                    @Override
                    public void onFailed(MposError error) {
                        transaction.setError(error);
                        errorTransaction();
                    }
                });
        this.workflowFragment.start();
    }

    private void awaitCardRemovalFromFragment(GenericOperationSuccessListener<Accessory, Void> listener) {
        // Like awaitCardRemovalAfterVoid and detectCardRemovalListener, this only forwards to
        // awaitCardRemovalListener, once the accessory call of its removal prompt has succeeded.
        awaitCardRemovalListener(listener);
    }

    private void awaitCardRemovalAfterVoid(GenericOperationSuccessListener<Accessory, Void> listener) {
        awaitCardRemovalListener(listener);
    }

    private void detectCardRemovalListener(GenericOperationSuccessListener<Accessory, Void> listener) {
        awaitCardRemovalListener(listener);
    }

    private void failWithCodesAndReturn(TransactionStatusDetailsCodes codes, MposError error) {
        returnFailureNow(error);
    }

    private void failWithCodesOnly(TransactionStatusDetailsCodes codes, MposError error) {
        returnFailureNow(error);
    }

    private void returnApprovedNow() {
        // These wrappers call the base-class result methods, skipping the overrides below that
        // would wait for card removal again.
        super.returnApproved();
    }

    private void returnAbortSuccessNow() {
        super.returnAbortSuccess();
    }

    private void returnFailureNow(MposError mposError) {
        super.returnFailure(mposError);
    }

    private void completeApproved(Accessory removedAccessory, Void ignored) {
        // Runs after the card is removed; the removal result is not used. One more accessory step
        // runs before the approval is reported.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        pinHandler.performTransactionStep(this.accessory, transaction, () -> returnApprovedNow());
    }

    private void completeAfterAccessory(Accessory removedAccessory, Void ignored) {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        // Same sequence as completeApproved, ending with the base-class abort success.
        pinHandler.performTransactionStep(this.accessory, transaction, () -> returnAbortSuccessNow());
    }

    private void failAfterAccessoryCompletion(MposError mposError, Accessory removedAccessory, Void ignored) {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        // The original error is kept in the closure and reported only after the final accessory
        // step succeeds.
        pinHandler.performTransactionStep(this.accessory, transaction, () -> returnFailureNow(mposError));
    }

    @Override
    public void returnApproved() {
        // Approval is delayed until the card is removed and completeApproved has run.
        awaitCardRemoval((removedAccessory, result) -> completeApproved(removedAccessory, result));
    }

    @Override
    public void returnAbortSuccess() {
        // Abort success is delayed in the same way, through completeAfterAccessory.
        awaitCardRemoval((removedAccessory, result) -> completeAfterAccessory(removedAccessory, result));
    }

    /**
     * Failures also wait for card removal. If the removal prompt or removal detection itself
     * fails, the base-class returnFailure reports that error directly.
     */
    @Override
    public void returnFailure(MposError mposError) {
        // The error is kept in the lambda and passed on to failAfterAccessoryCompletion after card
        // removal.
        awaitCardRemoval((removedAccessory, result) -> failAfterAccessoryCompletion(mposError, removedAccessory, result));
    }
}
