/*
 * Drives one card transaction on the chip interface only. internalStart hands the card processing
 * module a StartTransactionListener, and the module calls back into it at each stage. The online,
 * approved, declined, failure and cancel callbacks first end the on-device measurement in the
 * profiler. They then put the matching ICC data on the receipt: ARQC for online, TC for approved,
 * and AAC for the other three. Last, they hand over to an inherited step of
 * AbstractPaymentWorkflow. PIN updates go to the displayer, and DCC, fallback, EMV errors and
 * language switches go to inherited handlers.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionFlags;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Refunds a chip card with the full EMV flow on the contact interface: the card's request goes
 * online, the backend's answer is completed on the card, and the ICC data of each outcome reaches
 * the receipt through the receipt details applier handed in at creation.
 */
public class FullEmvPaymentWorkflow extends AbstractPaymentWorkflow {

    /**
     * Used only to submit PIN updates to the accessory; separate from the paymentTextDisplayer
     * passed to the base class.
     */
    private final PaymentAccessoryOperations displayer;
    private final ReceiptDetailsApplier receiptDetailsApplier;

    public FullEmvPaymentWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction,
                                  TransactionStateFactory fragmentFactory, PaymentAccessoryOperations displayer, ReceiptDetailsApplier receiptDetailsApplier,
                                  Profiler profiler, PaymentAccessoryOperations paymentTextDisplayer, PaymentAccessoryDisplay paymentTextDisplayerHelper) {
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler, paymentTextDisplayer, paymentTextDisplayerHelper);
        this.displayer = displayer;
        this.receiptDetailsApplier = receiptDetailsApplier;
    }

    @Override
    protected void internalStart() {
        // Cancels a pending switch to the idle screen, so the display is not put to idle while the
        // card is awaited.
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        // The state becomes AWAITING_CARD before the module starts, so observers see it before any
        // card callback.
        transaction.propagateStateChange(TransactionState.AWAITING_CARD);
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), "FullEmvPaymentWorkflow");
        // Only ActiveInterface.ICC is enabled. The factory passed last ignores the interface it
        // receives and returns a new StartTransactionListener on each call.
        transaction.getAccessory().getCardProcessingModule().startTransaction(transaction, pinBypassAllowed(), getAidEvaluator(), getBehaviors(),
                EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC), activeInterface -> new StartTransactionListener());
    }

    private void applyReceiptDetails(Object[] iccData) {
        receiptDetailsApplier.applyReceiptDetailsFromICCData(iccData, transaction);
    }

    /**
     * A new wrapper is built on each call; the cast throws ClassCastException if the transaction
     * holds payment details of another type.
     */
    private PaymentDetailsIccWrapper iccData() {
        return new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
    }

    private class StartTransactionListener implements CardProcessingStartTransactionListener {

        @Override
        public boolean continueAfterIdentification(PaymentAccessory accessory, DefaultTransaction transaction) {
            // The result tells the module whether to go on after identification. It is true only
            // when the processing options allow this combination of scheme, source and transaction
            // type.
            return getConfiguration().getProcessingOptionsContainer().isTransactionAllowed(transaction.getPaymentDetails().getScheme(), transaction.getPaymentDetails().getSource(), transaction.getType());
        }

        @Override
        public void onlineAuthorization(PaymentAccessory accessory, DefaultTransaction transaction) {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "online auth", transaction);
            // The approval type is set before the ARQC data and the detailed customer verification
            // are stored; control then passes to step3_1_execute.
            transaction.setApprovalType(TransactionFlags.ApprovalType.ONLINE);
            applyReceiptDetails(iccData().getDataArqc());
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(transaction));
            step3_1_execute();
        }

        @Override
        public void approved(PaymentAccessory accessory, DefaultTransaction transaction) {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved", transaction);
            // TC data is applied before the signature step, so it is on the receipt by the time
            // the signature is handled.
            applyReceiptDetails(iccData().getDataTc());
            step4_signature();
        }

        @Override
        public void declined(PaymentAccessory accessory, DefaultTransaction transaction) {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "declined by terminal or card, current status: " + transaction.getStatusDetails());
            applyReceiptDetails(iccData().getDataAac());
            // A decline by card or terminal voids the transaction with
            // DECLINED_CARD_OR_TERMINAL_DECLINED rather than marking it as an error.
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }

        @Override
        public void failure(PaymentAccessory accessory, DefaultTransaction transaction, MposError error) {
            ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
            applyReceiptDetails(iccData().getDataAac());
            // Example: an error of type ACCESSORY_BATTERY_LOW gives ERROR_TERMINAL_BATTERY_LOW,
            // and any other type gives ERROR_TERMINAL_ERROR. A null error throws
            // NullPointerException at getErrorType.
            errorTransaction(error.getErrorType() == ErrorType.ACCESSORY_BATTERY_LOW ? TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW : TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
        }

        @Override
        public void cancel(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CancelReason reason) {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel", transaction);
            applyReceiptDetails(iccData().getDataAac());
            // AAC data is stored before the cancel reason is handled, so a cancelled transaction
            // carries it too.
            handleCancelReason(reason);
        }

        @Override
        public void identified(PaymentAccessory accessory, DefaultTransaction transaction) {
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported", transaction);
            // The profiler records this callback as card not supported, and the workflow falls
            // back with CARD_NOT_SUPPORTED instead of continuing.
            returnFallback(DetectCardState.CARD_NOT_SUPPORTED);
        }

        @Override
        public void emvError(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
            ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, errorType, fallbackStatus));
            // EMV errors skip the receipt data step and go, with their fallback status, to the
            // inherited handler.
            handleEmvError(errorType, fallbackStatus);
        }

        @Override
        public boolean dccSelection(PaymentAccessory accessory, DefaultTransaction transaction) {
            // Always returns true after starting the inherited DCC handling.
            handleIccWorkflowDccRequestAndContinue();
            return true;
        }

        @Override
        public void alternativeCard(PaymentAccessory accessory, DefaultTransaction transaction, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation, boolean allowRetry) {
            // Only the measurement ends here; the card type, magstripe data and retry flag are not
            // used.
            ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "alternative card", transaction);
        }

        @Override
        public void pinUpdate(PaymentAccessory accessory, DefaultTransaction transaction, PinInformation pinInformation, String[] tan) {
            // The tan argument is not used; only the PIN information reaches the displayer.
            displayer.submitPin(accessory, pinInformation);
        }

        // This workflow has no application or account selection step, so a request for one ends
        // the transaction as an error.
        @Override
        public void appSelection(PaymentAccessory accessory, DefaultTransaction transaction, List<ApplicationInformation> applicationInformation) {
            errorTransaction();
        }

        @Override
        public void manualApplicationSelection(PaymentAccessory accessory, DefaultTransaction transaction) {
        }

        @Override
        public void accountSelection() {
            errorTransaction();
        }

        @Override
        public void switchToShopperLanguage(List<Locale> availableLocales, List<Locale> acceptedLocales, Runnable callback) {
            // The callback is passed on with the transaction's accessory to the inherited language
            // switch.
            performShopperLanguageSwitch(availableLocales, acceptedLocales, transaction.getAccessory(), callback);
        }
    }
}
