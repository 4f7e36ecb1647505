/*
 * Drives the accessory's card-processing callbacks for a contactless refund and turns each outcome
 * into a call on the payment workflow. Card-type changes, EMV errors and manual application
 * selection send the workflow back to card detection. Decline, approval and online authorization
 * set the shared `completed` flag, copy ICC data to the receipt and pass through
 * `validateTransaction`. That step checks the processing options, then lets `handleDcc` open the
 * execute-transaction fragment, whose callbacks finish the refund through `runApprovalType`. After
 * `completed` is set, any later card-type reports are ignored.
 */
package io.mpos.core.common.obfuscated

import bolts.Task

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes

import java.util.Locale

/**
 * Every outcome is delegated to `paymentWorkflow`: PIN entry, transaction finishing and offline
 * steps go to `textDisplayer`, and `processingOptions` decides whether the card's scheme and
 * source may be used.
 */
class PaymentRefundContactlessListener(
        private val transaction: DefaultTransaction,
        private val profiler: Profiler,
        private val textDisplayer: ExtendedPaymentAccessoryOperations,
        private val paymentTextDisplayerHelper: PaymentAccessoryDisplay,
        private val processingOptions: ProcessingOptionsContainer,
        private val paymentWorkflow: AbstractPaymentWorkflow) : StartCompletionListener {

    /**
     * Set to true by `completeOffline`, `completeApproval` and `completeOnlineAuthorization` and
     * never reset, so one instance handles a single card outcome.
     */
    private var completed = false
    private val logTag = "PaymentRefundContactlessTransactionListener"
    /**
     * Delay in milliseconds that `emvError` waits on a background thread before sending the
     * workflow back to card detection.
     */
    private val sleepMillis = 2000L

    override fun alternativeCard(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction,
            cardType: AbstractCardProcessingModule.CardType,
            magstripeInformation: MagstripeInformation?,
            isFallback: Boolean) {

        // A card-type report that arrives after a terminal outcome is dropped without recording a
        // measurement.
        if (completed) {
            return
        }

        ProcessingOnDeviceMeasurement.reportEnd(profiler, "alternative card", transaction)

        handleCardType(cardType, magstripeInformation, isFallback)
    }

    override fun identified(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction) {

        // Identification is not expected in this flow, so the transaction is failed with a
        // terminal error after the AAC data is put on the receipt.
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)

        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails

        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper(paymentDetails).dataAac, transaction)

       paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Identification steps was triggered incorrectly"))
    }

    override fun pinUpdate(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction,
            pinUpdate: PinInformation,
            text: Array<String>?) {

        requestPin(accessory, transaction, pinUpdate)
    }

    override fun onlineAuthorization(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction) {

        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", transaction)

        completeOnlineAuthorization()
    }

    override fun continueAfterIdentification(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction): Boolean {

        // Always lets the accessory continue after identification.
        return true
    }

    override fun dccSelection(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction): Boolean {

        // Always declines DCC at the accessory level; `validateTransaction` calls the workflow's
        // `handleDcc` separately.
        return false
    }

    override fun appSelection(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction,
            applications: MutableList<ApplicationInformation>) {
    }

    override fun manualApplicationSelection(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction) {

        // The flag is set on the existing payment details before the workflow asks for the card to
        // be inserted, so the next attempt can see it.
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        paymentDetails.manualApplicationSelection = true

        paymentWorkflow.returnFallback(DetectCardState.INSERT_REQUIRED)
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)

        completeApproval()
    }

    override fun cancel(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction,
            cancelReason: AbstractCardProcessingModule.CancelReason) {

        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel", transaction)

        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails

        // AAC data is added to the receipt before the workflow maps the cancel reason, so a
        // cancelled transaction still carries it.
        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper(paymentDetails).dataAac, transaction)

        paymentWorkflow.handleCancelReason(cancelReason)
    }

    override fun failure(
            accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {

        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)

        handleFailure(transaction, error)
    }

    override fun declined(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction) {

        ProcessingOnDeviceMeasurement.reportEnd(
                profiler,
                "declined by terminal or card, current status: ${transaction.statusDetails}")

        completeOffline()
    }

    override fun emvError(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction,
            emvErrorType: AbstractCardProcessingModule.EmvErrorType,
            fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) {

        ProcessingOnDeviceMeasurement.reportEndWithError(profiler,
                ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus))

        // Captures the listener so the background lambda can read `sleepMillis`.
        val self = this

        // The wait runs in the background so the calling thread is not held for two seconds; the
        // trailing `null` is the task's result.
        Task.callInBackground {

            Thread.sleep(self.sleepMillis)

            val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
            // Any earlier fallback marking is cleared before detection restarts.
            paymentDetails.isFallback = false

            // Interface switch or disabled interface restarts detection for any card; a required
            // chip switch limits it to chip only; an unsupported card is reported as card not
            // supported, and every other EMV error starts over.
            when (emvErrorType) {
                AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED,
                AbstractCardProcessingModule.EmvErrorType.INTERFACE_DISABLED ->
                    paymentWorkflow.returnFallback(DetectCardState.WAITING_FOR_CARD)
                AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_REQUIRED ->
                    paymentWorkflow.returnFallback(DetectCardState.WAITING_FOR_CARD_ICC_ONLY)
                AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED ->
                    paymentWorkflow.returnFallback(DetectCardState.CARD_NOT_SUPPORTED)
                else -> paymentWorkflow.returnStartOver()
            }

            null
        }
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: MutableList<Locale>, terminalLanguages: MutableList<Locale>, continueAction: Runnable) {
        // The accessory comes from the constructor's transaction, not from a callback parameter.
        paymentWorkflow.performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages, transaction.accessory as PaymentAccessory, continueAction);
    }

    override fun accountSelection() {
        paymentWorkflow.errorTransaction();
    }

    private fun requestPin(
            accessory: PaymentAccessory,
            transaction: DefaultTransaction,
            information: PinInformation) {

        // The transaction moves to `AWAITING_PIN` before the PIN request goes to the accessory, so
        // state observers see the wait first.
        transaction.propagateStateChange(TransactionState.AWAITING_PIN)

        textDisplayer.submitPin(accessory, information)
    }

    private fun handleCardType(
            type: AbstractCardProcessingModule.CardType,
            information: MagstripeInformation?,
            z: Boolean) {

        if (completed) {
            return
        }

        when (type) {
            // `requireNotNull` throws `IllegalArgumentException` if a magstripe report comes
            // without magstripe information.
            AbstractCardProcessingModule.CardType.MAGSTRIPE -> handleMagstripe(requireNotNull(information), z)
            // An ICC report leads to a magstripe fallback; an EMV report presents fresh ICC
            // details; UNKNOWN is only logged and the workflow is not called.
            AbstractCardProcessingModule.CardType.ICC -> fallbackToMagstripe()
            AbstractCardProcessingModule.CardType.EMV -> fallbackToIcc()
            AbstractCardProcessingModule.CardType.UNKNOWN -> logError(logTag, "UNKNOWN cardType presented");
        }
    }

    private fun handleMagstripe(information: MagstripeInformation, z: Boolean) {
        // The scheme is worked out from the masked account number on the swiped stripe.
        val scheme = CardHelper.schemeForAccountNumber(information.maskedAccountNumber, true)
        val details = DefaultPaymentDetails()
        details.scheme = scheme

        // With `z` true the swipe is recorded as a fallback caused by a card error; otherwise it
        // is a plain magstripe read.
        if (z) {
            details.source = PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK
            details.isFallback = true
            details.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR
        } else {
            details.source = PaymentDetailsSource.MAGNETIC_STRIPE
        }

        val magstripe = PaymentDetailsMagstripeWrapper(details)
        magstripe.magstripeInformation = information
        magstripe.schemeName = PaymentDetailsSchemesContainer.schemeNameForScheme(scheme)

        // A new details object is handed over, so the transaction's current payment details are
        // left unchanged here.
        paymentWorkflow.returnAlternativeCardPresented(details)
    }

    private fun handleFailure(transaction: DefaultTransaction, error: MposError) {

        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper(transaction.paymentDetails).dataAac, transaction)

        // An error status already on the transaction is passed on unchanged. Otherwise the code
        // depends on the error type: for example `ACCESSORY_BATTERY_LOW` gives
        // `ERROR_TERMINAL_BATTERY_LOW`, and any other type gives `ERROR_TERMINAL_ERROR`.
        if (transaction.status == TransactionStatus.ERROR) {
            paymentWorkflow.errorTransaction(error)
        } else {
            if (error.errorType == ErrorType.ACCESSORY_BATTERY_LOW) {
                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW, error)
            } else {
                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }
        }
    }

    private fun completeOffline() {
        // Marks the outcome as final before receipt data and validation, so card-type reports
        // arriving meanwhile are ignored.
        completed = true

        val dataWrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)

        // A decline puts the AAC data on the receipt.
        IccDataHelper.applyIccDataToReceipt(dataWrapper.dataAac, getTransaction())

        dataWrapper.dataAac = dataWrapper.dataAac

        validateTransaction()
    }

    private fun completeApproval() {
        completed = true

        // Approval puts the TC data on the receipt, then branches on whether online authorization
        // already took place.
        IccDataHelper.applyIccDataToReceipt(
                PaymentDetailsIccWrapper(transaction.paymentDetails).dataTc,
                getTransaction())

        if (transaction.isOnlineAuthorized) {
            handleOnlineResult()
        } else {
            processArqc()
        }
    }

    private fun handleOnlineResult() {
        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper(transaction.paymentDetails).dataTc, getTransaction())

        // Only an `APPROVED` status goes on to post-payment; any other status voids the
        // transaction with a card-or-terminal-declined code.
        if (transaction.status == TransactionStatus.APPROVED) {
            moveToPostPayment()
        } else {
            paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
        }
    }

    private fun processArqc() {
        // Without online authorization the ARQC data goes on the receipt and the transaction is
        // validated like the other outcomes.
        IccDataHelper.applyIccDataToReceipt(
                PaymentDetailsIccWrapper(transaction.paymentDetails).dataArqc,
                getTransaction())

        validateTransaction()
    }

    private fun moveToPostPayment() {
        // The workflow state changes before the transaction state, and both change before the
        // accessory is asked to finish.
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        awaitCompletion()
    }

    private fun awaitCompletion() {
        val self = this

        // Success reports approval to the workflow; the error callback passes the status code and
        // error to `errorTransaction`.
        textDisplayer.finishTransaction(
                transaction.accessory as PaymentAccessory,
                transaction,
                { self.notifyApproved() },
                { transaction, e -> self.notifyErrorTransaction(transaction, e)});
    }

    private fun notifyApproved() {
        paymentWorkflow.returnApproved()
    }

    private fun notifyErrorTransaction(details: TransactionStatusDetailsCodes, error: MposError) {
        paymentWorkflow.errorTransaction(details, error)
    }

    private fun completeOnlineAuthorization() {

        completed = true
        // Marking the approval as ONLINE makes `runApprovalType` take the on-accessory path rather
        // than the offline step.
        transaction.approvalType = TransactionFlags.ApprovalType.ONLINE

        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails

        IccDataHelper.applyIccDataToReceipt(
                PaymentDetailsIccWrapper(paymentDetails).dataArqc,
                getTransaction())

        paymentDetails.customerVerificationDetailed =
                PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(getTransaction())

        validateTransaction()
    }

    private fun validateTransaction() {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails

        // If the scheme, source and transaction type are not allowed, the workflow goes back to
        // detection with `CARD_NOT_SUPPORTED` and neither DCC handling nor the payment fragment is
        // reached.
        if (!getProcessingOptions().isTransactionAllowed(paymentDetails.scheme, paymentDetails.source, getTransaction().type)) {
            getPaymentWorkflow().returnFallback(DetectCardState.CARD_NOT_SUPPORTED)
            return
        }

        paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE

        val self = this;
        // Handed to `handleDcc`, which opens the payment fragment whenever it calls it.
        val onBeforeWait = {
            self.openPaymentFragment();
        }

        paymentWorkflow.handleDcc(false, onBeforeWait);
    }

    private fun openPaymentFragment() {
        // The workflow is put into `IN_PAYMENT` before the execute-transaction workflow is built
        // and started.
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)

        paymentWorkflow.fragmentFactory.createExecuteTransactionWorkflow(
                transaction,
                paymentWorkflow,
                paymentWorkflow.transactionProcessor,
                object : FragmentCallbacks() {
                    override fun onApproved() {
                        // Approval and decline both go through `runApprovalType`, which picks the
                        // next step from the transaction's approval type.
                        runApprovalType()

                    }

                    override fun onOnlineFailure(error: MposError) {
                        // An online failure errors the transaction, while `onFailed` below reports
                        // a failure through `returnFailure` instead.
                        getPaymentWorkflow().errorTransaction(error)
                    }

                    override fun onFailed(error: MposError) {
                        getPaymentWorkflow().returnFailure(error)
                    }

                    override fun onDeclined() {
                        runApprovalType()
                    }

                    override fun onPending() {
                        // A pending result is not accepted here and is reported as an invalid
                        // server response.
                        getPaymentWorkflow().errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE,
                                DefaultMposError(ErrorType.TRANSACTION_ERROR, "Refund transaction returned PENDING after execution"))
                    }

                    override fun onTransactionUpdated(transaction: DefaultTransaction, oldTransaction: DefaultTransaction) {
                        // Do nothing
                    }

                }).start()
    }

    private fun runApprovalType() {
        // Only `OFFLINE` runs the offline step through the accessory; any other approval type,
        // ONLINE included, goes to `step3_2_executeOnAccessory(true)`.
        if (transaction.approvalType == TransactionFlags.ApprovalType.OFFLINE) {
            executeOfflineApproval();
        } else {
            getPaymentWorkflow().step3_2_executeOnAccessory(true);
        }
    }

    private fun executeOfflineApproval() {
        val self = this;

        // There are three outcomes: success reports approval, the first failure callback ignores
        // its info and reports a failure, and the second passes its status code to
        // `errorTransaction`.
        textDisplayer.performTransactionStepWithCallbacks(
                transaction.accessory as PaymentAccessory,
                transaction,
                {self.notifyApprovedDirect()},
                {info, error -> self.notifyFailure(error)},
                {code, error -> self.notifyFailureAfterDisplay(code, error)});
    }

    private fun notifyApprovedDirect() {
        paymentWorkflow.returnApproved();
    }

    private fun notifyFailure(error: MposError?) {
        paymentWorkflow.returnFailure(error);
    }

    private fun notifyFailureAfterDisplay(code: TransactionStatusDetailsCodes, error: MposError?) {
        paymentWorkflow.errorTransaction(code, error);
    }

    private fun fallbackToMagstripe() {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        // The existing payment details are marked as a card-error fallback before the workflow
        // allows a magstripe read.
        paymentDetails.isFallback = true
        paymentDetails.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR

        paymentWorkflow.returnFallback(DetectCardState.MAGSTRIPE_FALLBACK_ALLOWED)
    }

    private fun fallbackToIcc() {
        // Fresh details carrying only the ICC source are presented as the alternative card.
        val details = DefaultPaymentDetails()
        details.source = PaymentDetailsSource.ICC

        paymentWorkflow.returnAlternativeCardPresented(details)
    }

    /**
     * Used by `validateTransaction`, the receipt helpers and the anonymous fragment callbacks to
     * reach the constructor values.
     */
    fun getTransaction(): DefaultTransaction {
        return transaction
    }

    fun getProcessingOptions(): ProcessingOptionsContainer {
        return processingOptions
    }

    fun getPaymentWorkflow(): AbstractPaymentWorkflow {
        return paymentWorkflow
    }
}
