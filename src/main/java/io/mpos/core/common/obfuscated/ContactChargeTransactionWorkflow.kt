/*
 * Turns the card processing callbacks of a contact chip charge into calls on the owning payment
 * workflow. Approvals, declines, cancels and failures first copy the matching ICC cryptogram data
 * to the receipt and then hand off to the workflow. After payment, the notify methods chain two
 * asynchronous steps: a card removal prompt with a wait for removal, then the final result prompt,
 * and only then the caller's done callback. Application selection, account selection and PIN
 * updates go through the accessory's interaction and display modules, and card processing resumes
 * from their success callbacks. The order of steps is set by listener callbacks, not by method
 * returns.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryConnectionState
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logWarn
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.Locale

/**
 * Handles the card processing callbacks of a contact ICC charge transaction.
 */
internal open class ContactChargeTransactionWorkflow(val transaction: DefaultTransaction, private val profiler: Profiler,
                                       private val paymentTextDisplayer: PaymentAccessoryOperations,
                                       private val paymentTextDisplayerHelper: PaymentAccessoryDisplay,
                                       private val processingOptionsContainer: ProcessingOptionsContainer,
                                       val paymentWorkflow: AbstractPaymentWorkflow) :

        StartCompletionListener {

    /**
     * Tag for the warnings logged when a removal or final result prompt is skipped.
     */
    private val logTag = "PaymentChargeContactTransactionListener"

    override fun notifyFailed(error: MposError, done: () -> Unit) {
        // An aborted transaction keeps its state; any other status moves to awaiting card removal
        // before the prompt is shown.
        if (transaction.status != TransactionStatus.ABORTED) {
            transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL)
        }

        // done runs only after the removal step and the final result step have both called back.
        // If the removal prompt cannot be displayed, the chain ends in returnFailure and done is
        // never called.
        displayCardRemovalPrompt(true, cardRemovedListener = {
            displayFinalResult(cardRemovedListener = {
                done()
            })
        })
    }

    /**
     * Same removal-then-result chain as notifyFailed, but the transaction state is not changed
     * first.
     */
    override fun notifyCancelled(done: () -> Unit) {
        displayCardRemovalPrompt(true, cardRemovedListener = {
            displayFinalResult(cardRemovedListener = {
                done()
            })

        })
    }

    /**
     * Same chain as notifyCancelled; done is the caller's continuation once both prompts have
     * finished.
     */
    override fun notifyDone(done: () -> Unit) {
        displayCardRemovalPrompt(true, cardRemovedListener = {
            displayFinalResult(cardRemovedListener = {
                done()
            })
        })
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        // Closes the on-device measurement as an error before the workflow is told about the
        // failure.
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        handleFailure(error)
    }

    private fun handleFailure(mposError: MposError) {
        // On failure the AAC, the card's decline cryptogram, is written to the receipt.
        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).dataAac, transaction)
        // A transaction already in ERROR passes the error on unchanged. Otherwise a details code
        // is chosen: a low battery accessory error maps to ERROR_TERMINAL_BATTERY_LOW, and any
        // other error maps to ERROR_TERMINAL_ERROR.
        if (transaction.status == TransactionStatus.ERROR) {
            paymentWorkflow.errorTransaction(mposError)
        } else {
            val errorState = if (mposError.errorType == ErrorType.ACCESSORY_BATTERY_LOW) TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW else TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR
            paymentWorkflow.errorTransaction(errorState, mposError)
        }
    }

    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
    }

    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
        val message = "Workflow!cancel($cancelReason)"
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel", transaction)

        // Cancellation also records the AAC data before the workflow maps the cancel reason to its
        // outcome.
        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).dataAac, transaction)
        paymentWorkflow.handleCancelReason(cancelReason)
    }

    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: List<ApplicationInformation>) {
        // The application list from the reader is shown to the shopper through the interaction
        // module.
        requestApplicationSelection2(applications)
    }

    override fun onlineAuthorization(accessory: PaymentAccessory, defaultTransaction: DefaultTransaction) {
        handleOnlineAuthorization(defaultTransaction)
    }

    /**
     * Two transactions are in play. The parameter's payment details supply the ARQC data and the
     * bypassed verification methods. The stored transaction's payment details receive the detailed
     * customer verification and the merged bypassed methods.
     */
    private fun handleOnlineAuthorization(transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", this.transaction)

        // Set before the workflow continues so that later steps see an online approval type.
        this.transaction.approvalType = TransactionFlags.ApprovalType.ONLINE

        // The ARQC is the cryptogram that requests online authorization; it is put on the receipt
        // before the host is contacted.
        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper((transaction.paymentDetails as DefaultPaymentDetails)).dataArqc, transaction)
        (this.transaction.paymentDetails as DefaultPaymentDetails).customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(this.transaction)
        val defaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        (this.transaction.paymentDetails as DefaultPaymentDetails).addBypassedVerificationMethods(defaultPaymentDetails.bypassedVerificationMethods)
        // Moves on to the workflow's online authorization step only after approval type and
        // verification details are set.
        paymentWorkflow.step3_1_execute()
    }

    /**
     * The AAC is written first. A transaction flagged as unable to go online becomes a server
     * unavailable error. Any other transaction is voided with the given decline reason.
     */
    private fun handleOnlineDeclined(declineReason: TransactionStatusDetailsCodes) {
        IccDataHelper.applyIccDataToReceipt(PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).dataAac, transaction)

        if (transaction.isUnableToGoOnline) {
            paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Online authorization failed"))
        } else {
            paymentWorkflow.voidTransaction(declineReason)

        }
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)
        handleApprovedTransaction()
    }

    /**
     * Applies the TC and continues if the transaction is still pending.
     * Otherwise applies the AAC and fails, as the reader incorrectly approved the transaction offline.
     */
    private fun handleApprovedTransaction() {
        val iccWrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        // Only a PENDING transaction may end as approved by the reader. It gets the TC, the
        // approval cryptogram, and moves on to the signature step. Any other status gets the AAC
        // and an ERROR_APPROVED_OFFLINE error.
        if (transaction.status == TransactionStatus.PENDING) {
            IccDataHelper.applyIccDataToReceipt(iccWrapper.dataTc, transaction)
            showSignatureStep()
        } else {
            IccDataHelper.applyIccDataToReceipt(iccWrapper.dataAac, transaction)
            paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE, DefaultMposError(ErrorType.ACCESSORY_ERROR, "The reader incorrectly approved the transaction offline"))
        }

    }

    override fun alternativeCard(accessory: PaymentAccessory, transaction: DefaultTransaction, cardType: AbstractCardProcessingModule.CardType, magstripeInformation: MagstripeInformation?, isFallback: Boolean) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "alternative card", transaction)
    }

    /**
     * Returns whether the transaction is allowed for the scheme and source of the identified card.
     */
    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        // The check uses the scheme and source from the identified card together with the
        // transaction type.
        return processingOptionsContainer.isTransactionAllowed(transaction.paymentDetails.scheme, transaction.paymentDetails.source, transaction.type)
    }

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        // Handled as the end of processing for an unsupported card: the measurement is closed and
        // the workflow returns a CARD_NOT_SUPPORTED fallback.
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "card not supported", transaction)
        paymentWorkflow.returnFallback(DetectCardState.CARD_NOT_SUPPORTED)
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        val declineReason: TransactionStatusDetailsCodes
        // The reason depends on whether the TVR is present in the ARQC data. If it is present, the
        // decline is attributed to the second GENERATE AC; if not, to the first.
        declineReason = if (PaymentDetailsIccWrapper(transaction.paymentDetails).isTVRPresentInARQC) {
            TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_2ND_GEN_AC
        } else {
            TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC
        }

        ProcessingOnDeviceMeasurement.reportEnd(profiler, "declined, reason: $declineReason")
        // Goes through handleOnlineDeclined, so a transaction that cannot go online becomes a
        // server error instead of a void.
        handleOnlineDeclined(declineReason)
    }

    /**
     * Waits for the card to be removed, then continues with the signature step.
     */
    private fun showSignatureStep() {
        // Removal is awaited with checkCardPresence false, and then the workflow starts the
        // signature step. If the card is gone or the accessory is disconnected, the signature step
        // starts at once.
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL)


        displayCardRemovalPrompt(false,
                cardRemovedListener = {
                    paymentWorkflow.step4_signature()
                }
        )
    }

    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        // Always returns true once the workflow has been asked to handle the DCC request and
        // continue.
        paymentWorkflow.handleIccWorkflowDccRequestAndContinue()
        return true
    }

    override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: AbstractCardProcessingModule.EmvErrorType, fallbackStatus: AbstractCardProcessingModule.FallbackStatus) {
        // The error details for the measurement are derived from the EMV error type and the
        // fallback status.
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus))
        paymentWorkflow.handleEmvError(emvErrorType, fallbackStatus)
    }

    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>) {
        // PIN entry progress is forwarded to the accessory for display.
        paymentTextDisplayer.submitPin(accessory, pinUpdate)
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: List<Locale>, terminalLanguages: List<Locale>, continueAction: Runnable) {
        // Uses the transaction's own accessory; the workflow runs continueAction once the language
        // switch is done.
        paymentWorkflow.performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages, transaction.accessory, continueAction)
    }

    override fun accountSelection() {
        // The state is published before the prompt, so observers see the wait for a checking or
        // savings choice.
        transaction.propagateStateChange(TransactionState.AWAITING_CHECKING_SAVINGS_SELECTION)
        transaction.accessory.interactionModule.requestAccountSelection(object : InteractionCheckingSavingsSelectionListener {
            override fun success(accountType: InteracAccountType) {
                // Resumes card processing on the stored transaction with the chosen account type.
                transaction.accessory.cardProcessingModule.continueTransactionWithAccountSelection(this@ContactChargeTransactionWorkflow.transaction, accountType)
            }

            override fun failure(error: MposError) {
                // Any selection failure errors the transaction without a specific details code.
                this@ContactChargeTransactionWorkflow.paymentWorkflow.errorTransaction()            }
        })
    }

    ///
    /// helper methods
    ///

    private fun awaitCardRemoval(cardRemovedListener: () -> Unit) {
        // The workflow is marked post-payment before the wait, even when the card is already out.
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        if (transaction.accessory != null) {
            // With a card still inserted, the module watches for removal, and RemoveCardListener
            // runs the continuation on success. Otherwise the continuation runs at once.
            if (transaction.accessory.isCardPresent) {
                transaction.accessory.cardProcessingModule.detectCardRemoval(RemoveCardListener(cardRemovedListener, this), true)
            } else {
                cardRemovedListener()
            }
        } else {
            cardRemovedListener()
        }
    }

    private fun displayCardRemovalPrompt(checkCardPresence: Boolean, cardRemovedListener: () -> Unit) {
        // The prompt is shown only when an accessory exists, a card is present and the accessory
        // is connected. In every other case a warning is logged and the continuation is called
        // immediately, so the chain never stalls.
        if (transaction.accessory != null && transaction.accessory.isCardPresent) {
            if (transaction.accessory.connectionState == AccessoryConnectionState.CONNECTED) {
                // The workflow chooses the prompt text from checkCardPresence.
                val localizationPrompt = paymentWorkflow.getCardRemovalPrompt(checkCardPresence)
                // The amount is formatted with the transaction currency and passed as a prompt
                // argument.
                val currencyHelper = CurrencyWrapper(transaction.currency)
                val formattedAmountAndCurrency = currencyHelper.formatAmountAndCurrency(transaction.amount)
                // Once the prompt is displayed, the wait for removal begins. If the display fails,
                // the workflow returns failure and the continuation is not run.
                paymentTextDisplayerHelper.showStatusPromptWithArgs(
                        transaction.accessory,
                        GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener({ _, _ -> awaitCardRemoval(cardRemovedListener) }, { accessory, error -> paymentWorkflow.returnFailure(error) }),
                        localizationPrompt,
                        transaction.statusDetails.code,
                        transaction.type,
                        transaction.workflow, transaction.amount,
                        transaction.currency,
                        formattedAmountAndCurrency)

            } else {
                logWarn(logTag, "Skipping displaying card removal prompt because of disconnected accessory")
                cardRemovedListener()
            }
        } else {
            logWarn(logTag,
                    "Skipping displaying card removal prompt because of missing accessory reference, or because card is not present any longer")
            cardRemovedListener()
        }
    }

    private fun displayFinalResult(cardRemovedListener: () -> Unit) {
        // Without an accessory, or with a disconnected one, the final prompt is skipped and the
        // continuation runs at once. In those cases the state does not move to awaiting
        // completion.
        if (transaction.accessory == null) {
            logWarn(logTag, "Skipping displaying final result because of missing accessory reference")
            cardRemovedListener()
            return
        }

        if (transaction.accessory.connectionState != AccessoryConnectionState.CONNECTED) {
            logWarn(logTag, "Skipping displaying final result due to disconnected accessory")
            cardRemovedListener()
            return
        }

        // The state changes only on the path where the final prompt is actually sent.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)

        val currencyHelper = CurrencyWrapper(transaction.currency)
        val formattedAmountAndCurrency = currencyHelper.formatAmountAndCurrency(transaction.amount)

        // The continuation runs whether the display succeeds or fails, so from this point done is
        // always reached.
        paymentTextDisplayerHelper.showStatusPromptWithArgs(transaction.accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener({ _, _ -> cardRemovedListener() }, { _, e -> cardRemovedListener() }),
                paymentWorkflow.finalPrompt,
                transaction.statusDetails.code,
                transaction.type,
                transaction.workflow,
                transaction.amount,
                transaction.currency,
                formattedAmountAndCurrency)

    }

    private fun continueWithAppSelection(info: ApplicationInformation) {
        // The success callback does nothing here; an error errors the transaction through
        // onErrorEndTransaction.
        transaction.accessory.cardProcessingModule.continueTransactionWithAppSelection(transaction, info,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        { accessory, txn -> },
                        { accessory, error -> this@ContactChargeTransactionWorkflow.onErrorEndTransaction(accessory, error) }))
    }

    private fun requestApplicationSelection2(applications: List<ApplicationInformation>) {
        // The localization server centers the prompt text for the accessory display.
        val promptParameters = LocalizationPromptParameters.createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION).build()
        val promptText = LocalizationServer.getInstance().getCenteredLocalizationArray(promptParameters)

        // The state is published before the application list is shown.
        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION)
        transaction.accessory.interactionModule.requestApplicationSelection(applications, promptText, object : InteractionApplicationSelectionListener {
            override fun success(accessory: Accessory, applications: List<ApplicationInformation>, selected: ApplicationInformation) {
                // A processing prompt is shown first, then processing resumes with the selected
                // application.
                this@ContactChargeTransactionWorkflow.displayProcessingThenContinue(selected)
            }

            override fun failure(accessory: Accessory, applications: List<ApplicationInformation>, mposError: MposError) {
                // A failed or aborted selection errors the transaction without a specific details
                // code.
                this@ContactChargeTransactionWorkflow.paymentWorkflow.errorTransaction()
            }
        })
    }

    private fun displayProcessingThenContinue(appInformation: ApplicationInformation) {
        // The selection is passed on only after the processing prompt is displayed; a display
        // failure ends the workflow with an error.
        val listener = GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener<Accessory, LocalizationPrompt>({ accessory, _ -> continueWithAppSelection(appInformation) }, { accessory, error -> onErrorEndWorkflow(accessory, error) })
        paymentTextDisplayerHelper.showAmountPrompt(transaction.accessory, listener, LocalizationPrompt.PROCESSING_TRANSACTION, transaction.amount, transaction.currency)
    }

    /**
     * The accessory and error are ignored; the workflow errors the transaction without arguments.
     */
    private fun onErrorEndWorkflow(accessory: Accessory, mposError: MposError) {
        paymentWorkflow.errorTransaction()
    }

    /**
     * Same outcome as onErrorEndWorkflow, reached from a failed resume of card processing.
     */
    private fun onErrorEndTransaction(accessory: PaymentAccessory, mposError: MposError) {
        paymentWorkflow.errorTransaction()
    }

    /**
     * Adapts the removal detection callbacks: success runs the continuation, and failure ends the
     * workflow through returnFailure.
     */
    private class RemoveCardListener constructor(
            cardRemovedListener: () -> Unit,
            outer: ContactChargeTransactionWorkflow
    ) : CardProcessingRemoveCardListener {
        /**
         * Outer instance kept so that a removal failure can reach paymentWorkflow.
         */
        private val outer: ContactChargeTransactionWorkflow

        private val cardRemovedListener: () -> Unit


        init {

            this.cardRemovedListener = cardRemovedListener
            this.outer = outer
        }

        override fun success(accessory: PaymentAccessory) {
            cardRemovedListener()
        }

        override fun failure(accessory: PaymentAccessory, error: MposError) {
            outer.paymentWorkflow.returnFailure(error)
        }

        override fun cancel(accessory: PaymentAccessory, cancelReason: AbstractCardProcessingModule.CancelReason) {
            // not handled
        }

    }
}
