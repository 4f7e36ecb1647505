/*
 * Runs a card-present refund by reading the card as a chip transaction. The accessory is first
 * prompted with the transaction's own type and amount. The card kernel is then started as a CHARGE
 * with ICC and magstripe active, and most outcome callbacks set the type back to REFUND before
 * continuing. After a card read, the customer verification method is normalized, an online PIN is
 * collected when needed, and an execute-transaction fragment sends the refund to the server.
 * Approvals, failures and aborts reported through this class's overrides first wait for card
 * removal, then run one more accessory step, and only then reach the base class. The injected
 * transaction, whose type and payment details change along the way, and the current
 * workflowFragment are the state these steps share.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PinInformation;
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
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class PaymentQuickChipIccRefundWorkflow extends AbstractPaymentWorkflow {

    private static final String TAG = "PaymentQuickChipIccRefundWorkflow";

    /**
     * CVMs that debit and UnionPay schemes keep unchanged. remapCustomerVerification replaces any
     * other value on those schemes with PIN_ONLINE.
     */
    private static final EnumSet<PaymentDetailsCustomerVerificationDetailed> supportedVerificationMethods = EnumSet.of(
            PaymentDetailsCustomerVerificationDetailed.NONE,
            PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT,
            PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED,
            PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE
    );

    /**
     * Built once when the class loads and only read afterwards. It maps the two PIN-plus-signature
     * CVMs to their PIN-only form.
     */
    private static final Map<PaymentDetailsCustomerVerificationDetailed, PaymentDetailsCustomerVerificationDetailed> cvmRemapping = createCvmRemapping();

    private final PaymentAccessoryOperations accessoryHelper;
    /**
     * Taken from the transaction at construction. It is used for display, card processing and
     * interaction calls, and is checked for card presence before a final result is reported.
     */
    private AbstractPaymentAccessory accessory;

    @Inject
    public PaymentQuickChipIccRefundWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionStateFactory transactionStateFactory, PaymentAccessoryOperations accessoryHelper, Profiler profiler) {
        // A new display presenter and text displayer helper are created for each workflow and
        // handed to the base class.
        super(transactionProcessor, configuration, locale, transaction, transactionStateFactory, profiler, new TransactionDisplayPresenter(), new PaymentTextDisplayerHelperCommon());
        this.accessoryHelper = accessoryHelper;
        this.accessory = transaction.getAccessory();
    }

    @Override
    protected void internalStart() {
        String startMessage = "starting workflow: " + this;
        // Cancels the pending return to the idle screen before the card flow begins.
        accessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        startCardTransaction();
    }

    // region START card transaction

    private void startCardTransaction() {
        // This first accessory prompt still uses the type the transaction had before start. Only
        // its success path, startIccTransaction, switches the type to CHARGE; an error ends
        // through errorTransaction.
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        accessoryHelper.startTransactionWithAmount(
                accessory,
                transaction.getType(),
                this::startIccTransaction,
                transaction.getAmount(),
                transaction.getCurrency(),
                this::errorTransaction);
    }

    private void startIccTransaction() {
        // The kernel runs as a CHARGE, so continueAfterIdentification checks permission against
        // CHARGE. The outcome callbacks reset the type to REFUND through setRefundType.
        transaction.setType(TransactionType.CHARGE);
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), "PaymentQuickChipIccRefundWorkflow");
        // Both ICC and magstripe interfaces are active. The listener factory receives the active
        // interface, but the listener it builds does not read it.
        accessory.getCardProcessingModule().startTransaction(transaction, false, getAidEvaluator(), getBehaviors(), EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC, AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), this::createStartTransactionListener);
    }

    private CardProcessingStartTransactionListener createStartTransactionListener(AbstractCardProcessingModule.ActiveInterface activeInterface) {
        return new CardProcessingStartTransactionListener() {

            @Override
            public boolean continueAfterIdentification(PaymentAccessory accessory, DefaultTransaction transaction) {
                ProcessingOptionsContainer poc = getConfiguration().getProcessingOptionsContainer();
                PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();
                if (!poc.isTransactionAllowed(scheme, transaction.getPaymentDetails().getSource(), transaction.getType())) {
                    return false;
                }

                if (!scheme.isDebit()) {
                    // non-debit schemes are processed by the accessory with the type overwritten to refund
                    transaction.setOverwriteTypeToRefund(true);
                }

                return true;
            }

            @Override
            public void approved(PaymentAccessory accessory, DefaultTransaction transaction) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved", transaction);
                PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                IccDataHelper.applyIccDataToReceipt(wrapper.getDataTc(), transaction);

                if (wrapper.getDataTc() != null && wrapper.getDataArqc() == null) {
                    // copy DataTc to DataArqc if the latter is missing
                    wrapper.setDataArqc(wrapper.getDataTc());
                }

                setRefundType();
                continueAfterCardRead();
            }

            @Override
            public void manualApplicationSelection(PaymentAccessory accessory, DefaultTransaction transaction) {
            }

            @Override
            public void identified(PaymentAccessory accessory, DefaultTransaction transaction) {
                setRefundType();
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported", transaction);
                returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
            }

            @Override
            public void emvError(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus));
                setRefundType();
                handleEmvError(emvErrorType, fallbackStatus);
            }

            @Override
            public void accountSelection() {
                errorTransaction();
            }

            @Override
            public void failure(PaymentAccessory accessory, DefaultTransaction transaction, MposError mposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                IccDataHelper.applyIccDataToReceipt(wrapper.getDataAac(), transaction);

                TransactionStatusDetailsCodes errorCode = mposError.getErrorType() == ErrorType.ACCESSORY_BATTERY_LOW
                        ? TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW
                        : TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR;
                setRefundType();
                errorTransaction(errorCode, mposError);
            }

            @Override
            public void declined(PaymentAccessory accessory, DefaultTransaction transaction) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "declined by terminal or card, current status: " + transaction.getStatusDetails());
                PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                IccDataHelper.applyIccDataToReceipt(wrapper.getDataAac(), transaction);
                setRefundType();
                continueAfterCardRead();
            }

            @Override
            public void onlineAuthorization(PaymentAccessory accessory, DefaultTransaction transaction) {
                processOnlineAuthorization(transaction);
            }

            @Override
            public void pinUpdate(PaymentAccessory accessory, DefaultTransaction transaction, PinInformation information, String[] strings) {
                accessoryHelper.submitPin(accessory, information);
            }

            @Override
            public void appSelection(PaymentAccessory accessory, DefaultTransaction transaction, List<ApplicationInformation> applicationInformationList) {
                showApplicationSelection(applicationInformationList);
            }

            @Override
            public void cancel(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason cancelReason) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel", transaction);
                PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                IccDataHelper.applyIccDataToReceipt(wrapper.getDataAac(), transaction);
                setRefundType();
                handleCancelReason(cancelReason);
            }

            @Override
            public boolean dccSelection(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction) {
                handleIccWorkflowDccRequestAndContinue();
                return true;
            }

            @Override
            public void alternativeCard(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation, boolean b) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "alternative card", transaction);
            }

            @Override
            public void switchToShopperLanguage(List<Locale> cardSupportedLocales, List<Locale> terminalSupportedLocales, Runnable continueTransaction) {
                // This callback has no accessory parameter, so accessory here is the workflow's
                // field.
                performShopperLanguageSwitch(cardSupportedLocales, terminalSupportedLocales, accessory, continueTransaction);
            }
        };
    }

    // endregion

    // region executing the transaction

    private void processOnlineAuthorization(DefaultTransaction oldTransaction) {
        // Applies the ARQC to the receipt, then brings the verification data up to date before
        // execution continues on the accessory.
        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "online auth", transaction);

        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        IccDataHelper.applyIccDataToReceipt(wrapper.getDataArqc(), transaction);

        // The detailed CVM is derived from the transaction and stored on its payment details. The
        // methods bypassed on oldTransaction are then added, so both transactions agree on the
        // bypassed set.
        PaymentDetailsCustomerVerificationDetailed cvm = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(transaction);
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(cvm);
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).addBypassedVerificationMethods(((DefaultPaymentDetails) oldTransaction.getPaymentDetails()).getBypassedVerificationMethods());

        step3_2_executeOnAccessory(false);
    }

    // endregion

    private void onCardRemovalDetected(GenericOperationSuccessListener successListener) {
        // Adapter used as the success callback of the card-removal prompt in awaitCardRemovalThen.
        listenForCardRemoval(successListener);
    }

    private void onApplicationSelected(ApplicationInformation applicationInformation) {
        // Adapter used once the accessory connection in continueWithApplication succeeds.
        continueWithAppSelection(applicationInformation);
    }

    // state transition handlers

    private void awaitCardRemovalThen(GenericOperationSuccessListener<Accessory, Void> successListener) {
        // If a card is still inserted, the accessory is prompted first, as CHARGE when
        // overrideDefaultPromptsToCharge is true, and then card removal is awaited. With no
        // accessory or no card present, the follow-up runs at once with a null second value.
        if (accessory != null && accessory.isCardPresent()) {
            transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL);
            // A failure of the removal prompt goes straight to returnFailureDirect, so no second
            // removal wait starts. The status code is dropped at that point.
            accessoryHelper.startTransactionWithFailureHandling(accessory, transaction, overrideDefaultPromptsToCharge() ? TransactionType.CHARGE : transaction.getType(), () -> onCardRemovalDetected(successListener), (e, error) -> returnFailureWithCode(e, error));
        } else {
            successListener.onOperationSuccess(accessory, null);
        }
    }

    private void returnFailureWithCode(TransactionStatusDetailsCodes e, MposError error) {
        // Only the MposError is passed on; the status code argument is not used.
        returnFailureDirect(error);
    }

    /**
     * Calls the base implementation directly. Calling this class's returnFailure instead would
     * start the card-removal wait again.
     */
    private void returnFailureDirect(MposError mposError) {
        super.returnFailure(mposError);
    }

    /**
     * Calls the base returnApproved directly, for the same reason: the override would loop back
     * into awaitCardRemovalThen.
     */
    private void returnApprovedDirect() {
        super.returnApproved();
    }

    /**
     * Calls the base returnAbortSuccess directly, bypassing the override that waits for card
     * removal.
     */
    private void returnAbortSuccessDirect() {
        super.returnAbortSuccess();
    }

    private void returnApprovedAfterAccessory(Accessory accessory, Void aVoid) {
        // Final approval step. The state moves to AWAITING_COMPLETION, the accessory is prompted
        // once more, and the base returnApproved runs only after that prompt succeeds.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        accessoryHelper.startTransaction(transaction.getAccessory(), transaction, overrideDefaultPromptsToCharge() ? TransactionType.CHARGE : transaction.getType(), this::returnApprovedDirect);
    }

    private void finishAbortAfterAccessory(Accessory accessory, Void aVoid) {
        // Abort counterpart of returnApprovedAfterAccessory. It performs one more accessory step
        // before the base abort result.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        accessoryHelper.performTransactionStep(transaction.getAccessory(), transaction, this::returnAbortSuccessDirect);
    }

    private void returnFailureAfterAccessory(MposError e, Accessory accessory, Void aVoid) {
        // The error captured by the lambda in returnFailure is reported through the base class
        // only after this accessory step completes.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        accessoryHelper.performTransactionStep(transaction.getAccessory(), transaction, ()-> returnFailureDirect(e));
    }

    /**
     * Chooses how the refund reaches the server after a card read. Example: a debit card with
     * PIN_OFFLINE_PLAINTEXT goes straight to the payment fragment. With PIN_ONLINE, an
     * encryption-ready accessory and no PIN data, a PIN request runs first. PIN_ONLINE on an
     * accessory without PIN encryption falls back with CARD_NOT_SUPPORTED.
     */
    protected void continueAfterCardRead() {
        // Must run before the online PIN check, because the remapping can turn an unsupported
        // debit CVM into PIN_ONLINE.
        remapCustomerVerification();

        if (!IccDataHelper.isPinOnlineVerification(transaction)) {
            startPaymentFragment();
            return;
        }
        if (!IccDataHelper.isPinEncryptionReady(accessory)) {
            returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
            return;
        }
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        // PIN data already collected during the card read skips the PIN prompt.
        if (wrapper.getIccInformation().getPinData() != null) {
            startPaymentFragment();
        } else {
            // Cancelling the PIN prompt still continues to the payment fragment. A skip is
            // reported as an internal inconsistency, a timeout aborts, and a failure ends with
            // ERROR_TERMINAL_ERROR.
            workflowFragment = fragmentFactory.createPinRequestState(transaction, this, false, new FragmentCallbacks() {
                @Override
                public void onCancelled() {
                    startPaymentFragment();
                }

                @Override
                public void onSkipped() {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "PIN bypass was triggered but not enabled"));
                }

                @Override
                public void onTimeout() {
                    abortTransaction();
                }

                @Override
                public void onFailed(MposError error) {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
                }
            });
            workflowFragment.start();
        }
    }

    private void setRefundType() {
        // Undoes the CHARGE type set in startIccTransaction. The listener callbacks call it before
        // passing results on.
        transaction.setType(TransactionType.REFUND);
    }

    /*
    * SERVER
    * */

    private void startPaymentFragment() {
        // Replaces workflowFragment with the server execution fragment. A PENDING status and a
        // replaced transaction are both treated as invalid server responses. A decline goes to
        // returnRefundOutcome instead of failing directly.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = fragmentFactory.createExecuteTransactionWorkflow(transaction, this, transactionProcessor, new FragmentCallbacks() {
            @Override
            public void onApproved() {
                onPaymentFragmentSucceeded();
            }

            @Override
            public void onOnlineFailure(MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, error);
            }

            @Override
            public void onPending() {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "The server returned with status PENDING"));
            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onTransactionUpdated(DefaultTransaction oldTransaction, DefaultTransaction oldTransaction2) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "The server returned with a replaced transaction"));
            }

            @Override
            public void onDeclined() {
                returnRefundOutcome();
            }
        });
        workflowFragment.start();
    }

    private void onPaymentFragmentSucceeded() {
        // Moves to POST_PAYMENT and AWAITING_COMPLETION. The overridden returnApproved then waits
        // for card removal.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        returnApproved();
    }

    private void returnRefundOutcome() {
        // After a server decline the receipt gets the AAC. With the FULL_EMV_REFUND_WORKFLOW
        // behavior configured, the transaction is voided; otherwise it fails with
        // TRANSACTION_DECLINED through the card-removal path.
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        IccDataHelper.applyIccDataToReceipt(wrapper.getDataAac(), transaction);

        if (getConfiguration().getProcessingOptionsContainer().getAccessoryBehaviors().contains(ProcessingOptions.Behavior.FULL_EMV_REFUND_WORKFLOW)) {
            voidTransaction();
        } else {
            returnFailure(new DefaultMposError(ErrorType.TRANSACTION_DECLINED));
        }
    }

    /*
    * HELPERs
    * */

    private static void onAccessoryOperationSuccess(PaymentAccessory accessory, DefaultTransaction transaction) {
    }

    private void handlePaymentAccessoryError(PaymentAccessory accessory, MposError mposError) {
        // Any error while continuing with an application ends the transaction with an error. The
        // MposError itself is not passed on.
        errorTransaction();
    }

    private void continueWithAppSelection(ApplicationInformation app) {
        // The success callback does nothing; this call only resumes the kernel with the chosen
        // application.
        accessory.getCardProcessingModule().continueTransactionWithAppSelection(transaction, app, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                PaymentQuickChipIccRefundWorkflow::onAccessoryOperationSuccess,
                this::handlePaymentAccessoryError
        ));
    }

    private void listenForCardRemoval(GenericOperationSuccessListener<Accessory, Void> listener) {
        // On success the listener gets a null second value. A cancel triggers no callback. A
        // failure ends through returnFailureDirect, which skips another removal wait.
        transaction.getAccessory().getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {
            @Override
            public void success(PaymentAccessory accessory) {
                listener.onOperationSuccess(accessory, null);
            }

            @Override
            public void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason cancelReason) {
                // ignored
            }

            @Override
            public void failure(PaymentAccessory accessory, MposError error) {
                returnFailureDirect(error);
            }
        }, true);
    }

    private void showApplicationSelection(List<ApplicationInformation> applicationInformationList) {

        // Builds the localized, centered prompt lines for the application-selection screen from
        // the transaction before the list is shown.
        LocalizationPromptParameters parameterBuilder = LocalizationPromptParameters.createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION).build();
        String[] applications = LocalizationServer.getInstance().getCenteredLocalizationArray(parameterBuilder);

        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION);

        // The chosen application goes to continueWithApplication. A selection failure ends the
        // transaction with errorTransaction.
        accessory.getInteractionModule().requestApplicationSelection(applicationInformationList, applications, new InteractionApplicationSelectionListener() {

            @Override
            public void success(Accessory accessory, List<ApplicationInformation> list, ApplicationInformation chosenApplication) {
                continueWithApplication(chosenApplication);
            }

            @Override
            public void failure(Accessory accessory, List<ApplicationInformation> list, MposError mposError) {
                errorTransaction();
            }
        });
    }

    private void handleAccessoryError(Accessory accessory, MposError error) {
        errorTransaction();
    }

    private void continueWithApplication(ApplicationInformation chosenApplication) {
        // Connects the accessory before resuming the kernel with the chosen application. A
        // connection error ends the transaction.
        accessoryHelper.connectAccessory(accessory, () -> onApplicationSelected(chosenApplication), this::handleAccessoryError);
    }

    private void remapCustomerVerification() {
        // Runs three checks in order. Example: a debit card reporting
        // PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE becomes PIN_OFFLINE_ENCIPHERED, which is supported
        // and stays. A scheme that is neither debit nor UnionPay ends at NONE, whatever it
        // reported. A debit card with a CVM outside the four supported values ends at PIN_ONLINE.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        if (cvmRemapping.containsKey(paymentDetails.getCustomerVerificationDetailed())) {
            PaymentDetailsCustomerVerificationDetailed remappedValue = cvmRemapping.get(paymentDetails.getCustomerVerificationDetailed());
            Log.w(TAG, "Received CVM that combines PIN and signature. Remapping from " + paymentDetails.getCustomerVerificationDetailed() + ", falling back to " + remappedValue);
            paymentDetails.setCustomerVerificationDetailed(remappedValue);
        }
        if (!isSchemeDebitOrUnionPay()) {
            Log.w(TAG, "Overwriting CVM from " + paymentDetails.getCustomerVerificationDetailed() + ", to UNKNOWN");
            // Schemes other than debit and UnionPay always leave this method with NONE.
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        }
        if (isSchemeDebitOrUnionPay() && !supportedVerificationMethods.contains(paymentDetails.getCustomerVerificationDetailed())) {
            Log.w(TAG, "Received unsupported debit CVM of " + paymentDetails.getCustomerVerificationDetailed() + ", falling back to ONLINE_PIN");
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
        }
    }

    private static Map<PaymentDetailsCustomerVerificationDetailed, PaymentDetailsCustomerVerificationDetailed> createCvmRemapping() {
        // Only these two combined CVMs are remapped. Every other value misses containsKey and is
        // left as it is.
        Map<PaymentDetailsCustomerVerificationDetailed, PaymentDetailsCustomerVerificationDetailed> remapping = new HashMap<>();
        remapping.put(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE, PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT);
        remapping.put(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE, PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED);
        return remapping;
    }

    @Override
    public void returnApproved() {
        // Waits for card removal before approving. returnApprovedAfterAccessory then reaches the
        // base returnApproved.
        awaitCardRemovalThen(this::returnApprovedAfterAccessory);
    }

    @Override
    public void returnFailure(MposError error) {
        // The error is captured in the lambda so that it survives the card-removal wait and the
        // extra accessory step.
        awaitCardRemovalThen((a, b) -> returnFailureAfterAccessory(error, a, b));
    }

    @Override
    public void returnAbortSuccess() {
        // Abort follows the same removal wait before finishAbortAfterAccessory reports success
        // through the base class.
        awaitCardRemovalThen(this::finishAbortAfterAccessory);
    }
}
