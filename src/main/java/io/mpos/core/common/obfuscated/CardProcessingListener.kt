/*
 * Turns callbacks from a payment accessory's card processing into calls on the payment workflow.
 * An approval, a decline or a request for online authorization first copies the card's cryptogram
 * data onto the receipt. It then copies that data into another cryptogram slot. Approvals and
 * declines then go through a scheme/source check, a CVM adjustment, DCC handling, optional online
 * PIN entry, transaction execution and a completion prompt. Failures, cancels, EMV errors and
 * alternative cards are sent to the workflow's error, cancel or fallback paths. All steps share
 * the constructor's transaction; its payment details are cast to DefaultPaymentDetails and changed
 * in place.
 */
package io.mpos.core.common.obfuscated

import bolts.Task
import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logWarn
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.paymentdetails.PinInformation
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.BypassedVerificationMethod
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.DefaultPinInformation
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagCardholderVerificationMethodResults
import io.mpos.specs.helper.ByteHelper
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.ArrayList
import java.util.EnumSet
import java.util.Locale

/**
 * Each override is invoked by the card processing module; the private helpers chain into one
 * another. Most paths end in a single call on paymentWorkflow: errorTransaction, returnFallback,
 * returnAlternativeCardPresented, returnApproved or returnFailure.
 */
internal open class CardProcessingListener(
    val transaction: DefaultTransaction,
    private val profiler: Profiler,
    private val paymentTextDisplayer: PaymentAccessoryOperations,
    private val paymentTextDisplayerHelper: PaymentAccessoryDisplay,
    val processingOptionsContainer: ProcessingOptionsContainer,
    val paymentWorkflow: AbstractPaymentWorkflow
) : StartCompletionListener {
    /**
     * Set to true by approved, declined and onlineAuthorization, and again by the helpers they
     * call.
     */
    private var transactionProcessed = false
    /**
     * Tag used for the warning logged when an UNKNOWN card type is presented.
     */
    private var logTag = "CardProcessingStartTransactionListener"
    /**
     * Wait applied on a background thread before an EMV error is passed to the workflow.
     */
    private val emvErrorDelayMillis = 2000L

    /**
     * The set of supported customer verification methods for DEBIT/UNIONPAY
     * tx. If we receive a CVM not supported for debit, we fall back to online
     * pin.
     */
    private val supportedDebitVerificationMethods: EnumSet<PaymentDetailsCustomerVerificationDetailed> = EnumSet.of(
        PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE,
        PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE
    )

    /**
     * Moves the transaction to AWAITING_PIN before the PIN information goes to the display. Every
     * pinUpdate callback takes this path.
     */
    private fun startPinEntry(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        information: PinInformation
    ) {
        transaction.propagateStateChange(TransactionState.AWAITING_PIN)
        paymentTextDisplayer.submitPin(accessory, information)
    }

    /**
     * Failure branch of the completion prompt listener. The accessory is ignored and the code is
     * always ERROR_TERMINAL_ERROR.
     */
    private fun reportTerminalError(accessory: Accessory, e: MposError) {
        paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, e)
    }

    /**
     * Success branch of the completion prompt. The outcome depends on the transaction status, not
     * on the prompt. Only APPROVED returns approved; any other status becomes a
     * TRANSACTION_DECLINED failure.
     */
    private fun handleOnlineResult(accessory: Accessory, prompt: LocalizationPrompt) {
        val status = transaction.status
        if (status == TransactionStatus.APPROVED) {
            paymentWorkflow.returnApproved()
        } else {
            paymentWorkflow.returnFailure(DefaultMposError(ErrorType.TRANSACTION_DECLINED, "The transaction was declined online"))
        }
    }

    /**
     * Builds new payment details for a swiped card instead of changing the transaction's own. A
     * fallback swipe gets the fallback source, the fallback flag and the CARD_ERROR reason.
     */
    private fun handleMagstripeCard(information: MagstripeInformation, fallback: Boolean) {
        val details = DefaultPaymentDetails()
        if (fallback) {
            details.setSource(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK)
            details.setFallback(true)
            details.setFallbackReason(PaymentDetailsFallbackReason.CARD_ERROR)
        } else {
            details.setSource(PaymentDetailsSource.MAGNETIC_STRIPE)
        }

        val wrapper = PaymentDetailsMagstripeWrapper(details)
        wrapper.setMagstripeInformation(information)

        // The scheme comes from the masked account number. It is stored twice: as a name on the
        // wrapper and as the scheme on the details.
        val scheme = CardHelper.schemeForAccountNumber(information.maskedAccountNumber, true)
        wrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme))
        details.setScheme(scheme)
        paymentWorkflow.returnAlternativeCardPresented(details)
    }

    /**
     * Puts the AAC data on the receipt before reporting. If the status is already ERROR, the error
     * is passed on with no status code. Otherwise a low-battery error gets
     * ERROR_TERMINAL_BATTERY_LOW and every other error gets ERROR_TERMINAL_ERROR.
     */
    private fun handleFailure(transaction: DefaultTransaction, e: MposError) {
        val details = transaction.paymentDetails as DefaultPaymentDetails
        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper(details).getDataAac(), transaction)
        if (transaction.status == TransactionStatus.ERROR) {
            paymentWorkflow.errorTransaction(e)
        } else {
            if (e.errorType == ErrorType.ACCESSORY_BATTERY_LOW) {
                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW, e)
            } else {
                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, e)
            }

        }
    }

    /**
     * Like handleFailure, it puts the AAC data on the receipt before the workflow handles the
     * cancel reason.
     */
    private fun handleCancel(transaction: DefaultTransaction, reason: AbstractCardProcessingModule.CancelReason) {
        val details = transaction.paymentDetails as DefaultPaymentDetails
        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper(details).getDataAac(), transaction)
        paymentWorkflow.handleCancelReason(reason)
    }

    /**
     * Creates a copy of the TLV objects with overwritten 9F34 (Cardholder
     * Verification Method Results) and 9F6C (Card Transaction Qualifiers) if
     * any of these tags is present in the input array.
     *
     * @param objects original TLV objects, may be <code>null</code>
     * @return adjusted TLV objects, <code>null</code> if the input is
     * <code>null</code>
     */
    private fun withDebitTlvObjects(objects: Array<TlvObject>?): Array<TlvObject>? {
        // A missing slot stays missing, so callers can pass empty cryptogram slots straight
        // through.
        if (objects == null) {
            return null
        }

        // Keeps the input order. Each object with a matching tag is swapped in place for a fixed
        // encoded object, and all others are copied by reference. Tags that are absent are not
        // added. Duplicate tags are each replaced.
        val list = ArrayList<TlvObject>()
        for (`object` in objects) {
            var overwritten = false

            if (`object`.getTagBytes().contentEquals(ByteHelper.fromHexString("9F6C"))) {
                overwritten = true

                val adjustedObject =
                    TlvObject.deserialize(ByteHelper.fromHexString("9F6C028000"))
                list.add(adjustedObject)
            }

            if (`object`.getTagBytes().contentEquals(TagCardholderVerificationMethodResults.TAG_BYTES)) {
                overwritten = true

                val adjustedObject =
                    TlvObject.deserialize(ByteHelper.fromHexString("9F3403020300"))
                list.add(adjustedObject)
            }

            // Stops an original object from being added next to its replacement.
            if (!overwritten) {
                list.add(`object`)
            }
        }

        return list.toTypedArray()
    }

    /**
     * Puts the ARQC data on the receipt and copies it into the AAC slot. Later AAC readers
     * (handleFailure, handleCancel, identified) therefore see the ARQC. The CVM is recomputed from
     * the transaction. Unlike approval and decline, this path skips checkTransactionAllowed and
     * goes straight to step3_2 on the accessory.
     */
    private fun continueAfterOnlineAuthorization() {
        transactionProcessed = true

        val details = transaction.paymentDetails as DefaultPaymentDetails
        val wrapper = PaymentDetailsIccWrapper(details)
        IccDataHelper.applyIccDataToReceipt(wrapper.getDataArqc(), transaction)
        wrapper.setDataAac(wrapper.getDataArqc())
        details.setCustomerVerificationDetailed(
            PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(
                transaction
            )
        )

        paymentWorkflow.step3_2_executeOnAccessory(false)
    }

    /**
     * The new details carry only the ICC source; no scheme or card data is set here.
     */
    private fun presentIccCard() {
        val details = DefaultPaymentDetails()
        details.setSource(PaymentDetailsSource.ICC)

        paymentWorkflow.returnAlternativeCardPresented(details)
    }

    /**
     * Unlike handleMagstripeCard, it marks the transaction's existing details before the workflow
     * goes back to a card wait that allows magstripe fallback.
     */
    private fun fallbackOnCardError() {
        (transaction.paymentDetails as DefaultPaymentDetails).setFallback(true)
        (transaction.paymentDetails as DefaultPaymentDetails).setFallbackReason(
            PaymentDetailsFallbackReason.CARD_ERROR
        )
        paymentWorkflow.returnFallback(DetectCardState.MAGSTRIPE_FALLBACK_ALLOWED)
    }

    /**
     * Copies the AAC into the ARQC slot, so a declined card leaves its AAC in both places. It then
     * continues exactly like an approval.
     */
    private fun handleDeclined() {
        transactionProcessed = true
        val wrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        IccDataHelper.applyIccDataToReceipt(wrapper.getDataAac(), transaction)
        wrapper.setDataArqc(wrapper.getDataAac())
        checkTransactionAllowed()
    }

    /**
     * Copies the TC into the ARQC slot after putting it on the receipt.
     */
    private fun finishApproved() {
        transactionProcessed = true
        val details = transaction.paymentDetails as DefaultPaymentDetails
        val wrapper = PaymentDetailsIccWrapper(details)
        IccDataHelper.applyIccDataToReceipt(wrapper.getDataTc(), transaction)
        wrapper.setDataArqc(wrapper.getDataTc())
        checkTransactionAllowed()
    }

    /**
     * Checks that the scheme, source and transaction type are allowed. If not, the flow ends with
     * a CARD_NOT_SUPPORTED fallback. Otherwise it adjusts the CVM first and runs DCC second, so
     * PIN handling only starts from the DCC continuation.
     */
    private fun checkTransactionAllowed() {
        val paymentDetails = transaction.paymentDetails
        if (!processingOptionsContainer.isTransactionAllowed(
                paymentDetails.scheme,
                paymentDetails.source,
                transaction.type
            )
        ) {
            paymentWorkflow.returnFallback(DetectCardState.CARD_NOT_SUPPORTED)
            return
        }
        adjustCustomerVerification()
        handleDynamicCurrencyConversion()
    }

    private fun handleDynamicCurrencyConversion() {
        // runPinVerification runs only when the workflow calls the continuation it is given.
        paymentWorkflow.handleDcc(true) { runPinVerification() }
    }

    /**
     * Applies the CVM rules. For a non-debit scheme, any CVM becomes NONE. For a DEBIT/UNIONPAY
     * scheme, PIN_ONLINE and CUSTOMER_DEVICE are kept. Any other debit CVM becomes PIN_ONLINE, and
     * the stored cryptogram data is rewritten to match.
     */
    private fun adjustCustomerVerification() {
        val details = transaction.paymentDetails as DefaultPaymentDetails

        // outside DEBIT/UNIONPAY schemes the CVM is overwritten with NONE
        if (!paymentWorkflow.isSchemeDebitOrUnionPay) {
            val message = ("Overwriting CVM from " + details.getCustomerVerificationDetailed()
                    + ", to NONE")

            details.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE)
        }
        if (paymentWorkflow.isSchemeDebitOrUnionPay && !supportedDebitVerificationMethods.contains(details.getCustomerVerificationDetailed())) {
            val message = ("Received unsupported debit CVM of " + details.getCustomerVerificationDetailed()
                    + ", falling back to ONLINE_PIN")

            details.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE)

            // rewrite 9F6C and 9F34 in the TLV data to match the PIN_ONLINE CVM

            val details1 = transaction.paymentDetails as DefaultPaymentDetails
            // Rewrites all three cryptogram slots, so whichever one is read later carries the
            // replaced tags. Empty slots stay empty.
            val wrapper = PaymentDetailsIccWrapper(details1)
            wrapper.setDataAac(withDebitTlvObjects(wrapper.getDataAac()))
            wrapper.setDataTc(withDebitTlvObjects(wrapper.getDataTc()))
            wrapper.setDataArqc(withDebitTlvObjects(wrapper.getDataArqc()))
        }
    }

    /**
     * Decides whether PIN entry is needed. With a non-PIN CVM it goes straight to payment. If PIN
     * is needed but encryption is not ready, the flow ends as CARD_NOT_SUPPORTED. If the ICC
     * information already holds PIN data, it goes to payment without asking. Otherwise it asks for
     * an online PIN.
     */
    private fun runPinVerification() {
        if (!paymentWorkflow.getCVMDetailed().isPin) {
            runPaymentStep()
            return
        }
        // PIN entry required
        if (!IccDataHelper.isPinEncryptionReady(transaction.accessory as PaymentAccessory)) {
            paymentWorkflow.returnFallback(DetectCardState.CARD_NOT_SUPPORTED)
            return
        }
        val wrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        val iccInformation = wrapper.getIccInformation()
        if (iccInformation?.pinData != null) {
            runPaymentStep()
            return
        }
        // PIN can be requested
        // Request PIN
        transaction.propagateStateChange(TransactionState.AWAITING_PIN)
        val information = DefaultPinInformation(
            PinInformationStatus.STARTED,
            PinInformation.PinType.ONLINE,
            0
        )
        paymentTextDisplayer.submitPin(transaction.accessory as PaymentAccessory, information)
        // Handles the PIN request results. A failure becomes a terminal error. A cancel restarts
        // at step3_1_execute. A timeout aborts the transaction.
        paymentWorkflow.fragmentFactory.createPinRequestState(
            transaction,
            paymentWorkflow,
            true,
            object : FragmentCallbacks() {
                override fun onFailed(error: MposError) {
                    paymentWorkflow.errorTransaction(
                        TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                        error
                    )
                }

                override fun onCancelled() {
                    paymentWorkflow.step3_1_execute()
                }

                override fun onTimeout() {
                    paymentWorkflow.abortTransaction()
                }

                // A skipped PIN sets the CVM to NONE and records PIN as bypassed, so the payment
                // goes ahead without it.
                override fun onSkipped() {
                    val details = transaction.paymentDetails as DefaultPaymentDetails
                    details.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE)
                    details.addBypassedVerificationMethods(listOf(BypassedVerificationMethod.PIN))
                    runPaymentStep()
                }
            }).start()
    }

    /**
     * Marks the workflow IN_PAYMENT before executing. Approved and declined both lead to the
     * completion prompt, which decides from the status. Pending goes straight to step6_finalize
     * without the prompt. Both failure callbacks report the error with no status code.
     */
    private fun runPaymentStep() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)
        paymentWorkflow!!.fragmentFactory
            .createExecuteTransactionWorkflow(
                transaction,
                paymentWorkflow,
                paymentWorkflow!!.getTransactionProcessor(),
                object : FragmentCallbacks() {
                    override fun onApproved() {
                        runPostPaymentStep()
                    }

                    override fun onOnlineFailure(error: MposError) {
                        paymentWorkflow!!.errorTransaction(error)
                    }

                    override fun onTransactionUpdated(
                        transaction: DefaultTransaction,
                        oldTransaction: DefaultTransaction
                    ) {
                        // intentionally left empty
                    }

                    override fun onPending() {
                        paymentWorkflow!!.step6_finalize()
                    }

                    override fun onFailed(error: MposError) {
                        paymentWorkflow!!.errorTransaction(
                            error
                        )
                    }

                    override fun onDeclined() {
                        runPostPaymentStep()
                    }
                }).start()
    }

    /**
     * Updates the workflow state and the transaction state before the prompt shows, so the final
     * result only comes from the prompt listener.
     */
    private fun runPostPaymentStep() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)

        showCompletionPrompt()
    }

    /**
     * Shows the completion prompt with the status code, type, workflow, amount and currency.
     * Success continues in handleOnlineResult and failure in reportTerminalError.
     */
    private fun showCompletionPrompt() {
        paymentTextDisplayerHelper.showStatusPrompt(
            transaction.accessory as PaymentAccessory,
            GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                { accessory, prompt -> handleOnlineResult(accessory, prompt) },
                { accessory, e -> reportTerminalError(accessory, e) }
            ),
            LocalizationPrompt.COMPLETED_WITH_STATUS,
            transaction.statusDetails.code,
            transaction.type,
            transaction.workflow,
            transaction.amount,
            transaction.currency
        )
    }

    /**
     * Only delegates to the interface default with the given continuation; the next two overrides
     * do the same.
     */
    override fun notifyFailed(e: MposError, function: Function0<Unit>) {
        super.notifyFailed(e, function)

    }

    override fun notifyCancelled(function: Function0<Unit>) {
        super.notifyCancelled(function)

    }

    override fun notifyDone(function: Function0<Unit>) {
        super.notifyDone(function)

    }

    override fun accountSelection() {

    }

    /**
     * Maps the presented card type to a workflow action. MAGSTRIPE needs magstripe data and throws
     * IllegalArgumentException without it. ICC means a card error with magstripe fallback. EMV
     * presents new ICC details.
     */
    override fun alternativeCard(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cardType: AbstractCardProcessingModule.CardType,
        magstripeInformation: MagstripeInformation?,
        isFallback: Boolean
    ) {
        when (cardType) {
            AbstractCardProcessingModule.CardType.MAGSTRIPE -> handleMagstripeCard(requireNotNull(magstripeInformation),isFallback)

            AbstractCardProcessingModule.CardType.ICC -> fallbackOnCardError()
            AbstractCardProcessingModule.CardType.EMV -> presentIccCard()

            // UNKNOWN card types are only logged
            AbstractCardProcessingModule.CardType.UNKNOWN -> logWarn(logTag,"UNKNOWN cardType presented, no action taken")
            else -> {}
        }
    }

    /**
     * The offered applications are ignored; nothing is selected here.
     */
    override fun appSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        applications: MutableList<ApplicationInformation>
    ) {


    }

    /**
     * Records the end of on-device processing before the approval path runs.
     */
    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        transactionProcessed = true
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)
        finishApproved()
    }

    override fun cancel(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cancelReason: AbstractCardProcessingModule.CancelReason
    ) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel", transaction)
        handleCancel(transaction, cancelReason)
    }

    /**
     * Returns a fixed value whatever the accessory or transaction; dccSelection likewise always
     * returns false.
     */
    override fun continueAfterIdentification(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ): Boolean {
        return true
    }

    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        return false
    }

    /**
     * The measurement label includes the transaction's current status details.
     */
    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        transactionProcessed = true

        ProcessingOnDeviceMeasurement.reportEnd(
            profiler,
            "declined by terminal or card, current status: " + transaction.statusDetails
        )
        handleDeclined()
    }

    /**
     * Records the error measurement on the calling thread. The workflow then handles the error on
     * a background thread, after the delay. The returned Task is not kept. The lambda returns null
     * because the callable must yield a value.
     */
    override fun emvError(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        emvErrorType: AbstractCardProcessingModule.EmvErrorType,
        fallbackStatus: AbstractCardProcessingModule.FallbackStatus?
    ) {
        ProcessingOnDeviceMeasurement.reportEndWithError(
            profiler,
            ProcessingOnDeviceMeasurement.informationFromEmvError(
                transaction,
                emvErrorType,
                fallbackStatus
            )
        )

        Task.callInBackground {
            Thread.sleep(emvErrorDelayMillis)
            paymentWorkflow.handleEmvError(emvErrorType, fallbackStatus)
            null
        }
    }

    /**
     * Reports the error measurement, then routes the error by transaction status and error type.
     */
    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        handleFailure(transaction, error)
    }

    /**
     * Treats identification as an inconsistency at this stage. It puts the AAC data on the
     * receipt, then ends the transaction as a terminal error of type INTERNAL_INCONSISTENCY.
     */
    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        val details = transaction.paymentDetails as DefaultPaymentDetails
        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper(details).getDataAac(), transaction)
        paymentWorkflow.errorTransaction(
            TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
            DefaultMposError(
                ErrorType.INTERNAL_INCONSISTENCY,
                "Identification steps was triggered incorrectly"
            )
        )
    }

    /**
     * Flags manual application selection on the existing details, then returns to waiting for a
     * chip card only.
     */
    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        (transaction.getPaymentDetails() as DefaultPaymentDetails).setManualApplicationSelection(true)
        paymentWorkflow.returnFallback(DetectCardState.WAITING_FOR_CARD_ICC_ONLY)
    }

    /**
     * Leads to step3_2 with the ARQC data, not through the approval checks.
     */
    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        transactionProcessed = true
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", transaction)
        continueAfterOnlineAuthorization()
    }

    /**
     * Any accompanying text lines are ignored; only the PIN information is forwarded.
     */
    override fun pinUpdate(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        pinUpdate: PinInformation,
        text: Array<out String>?
    ) {
        startPinEntry(accessory, transaction, pinUpdate)
    }


    /**
     * Hands the language choice and the continuation to the workflow; the accessory is cast to a
     * nullable PaymentAccessory.
     */
    override fun switchToShopperLanguage(cardPreferredLanguages: List<Locale>, terminalLanguages: List<Locale>, continueAction: Runnable) {
        paymentWorkflow.performShopperLanguageSwitch(cardPreferredLanguages,terminalLanguages,transaction.accessory as PaymentAccessory?,continueAction)
    }


}
