/*
 * Runs a mail or telephone order payment in which the card details are keyed in on the accessory's
 * MOTO component instead of being read from a card. internalStart prepares the payment details and
 * calls requestOrderType, and each prompt then starts the next one from its listener callback:
 * order type, card data, postcode, street, an optional on-screen review, and finally
 * step3_1_execute. After execution, step3_2_executeOnAccessory branches on the transaction status
 * to show completion, ask the merchant to confirm verification results, show a verification
 * failure or error the transaction. Failures and aborts from the prompts end the workflow through
 * errorTransaction, returnFailure or abortTransaction. The abortRequested flag, set by abort,
 * decides whether an abort during address entry counts as a skip.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryFamily
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForCardDataListener
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.CardDataPrompt
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.DefaultCardData
import io.mpos.accessories.components.interaction.InteractionPrompt
import io.mpos.accessories.components.interaction.MotoComponent
import io.mpos.accessories.components.interaction.moto.AskForOrderTypeListener
import io.mpos.accessories.components.interaction.moto.DefaultMotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoInputBehaviour
import io.mpos.accessories.components.interaction.moto.MotoStrategy
import io.mpos.accessories.components.interaction.moto.MotoType
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.accessories.PaymentAccessoryRequirement
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.DisplayHtmlDataType
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultAvsDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.DefaultTransactionVerificationResults
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionWorkflowType
import io.mpos.transactions.parameters.MotoWorkflowConfiguration

import java.util.EnumSet
import java.util.Locale

import javax.inject.Inject

class PaymentMotoWorkflow @Inject
constructor(transactionProcessor: TransactionProcessor, configuration: Configuration, locale: Locale, transaction: DefaultTransaction, fragmentFactory: TransactionStateFactory, profiler: Profiler, paymentTextDisplayer: PaymentAccessoryOperations, paymentTextDisplayerHelper: PaymentAccessoryDisplay) : AbstractPaymentWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler, paymentTextDisplayer, paymentTextDisplayerHelper) {
    // Taken from the accessory in init. Construction throws MposRuntimeException with
    // ACCESSORY_COMPONENT_NOT_FOUND when the accessory has no MotoComponent, so later prompts use
    // it without a check.
    private val motoComponent: MotoComponent
    // PAX-family accessories get a ConfigurableMotoStrategy. It is built from the CVV, address and
    // review flags of a MotoWorkflowConfiguration when the transaction has one, and with no
    // arguments otherwise. Every other family shares DefaultMotoStrategy, so only PAX accessories
    // can reach the screen review in processAvsOrApprove.
    private val motoStrategy: MotoStrategy
    // Both lateinit fields are set in internalStart. Any prompt method that runs before it would
    // throw UninitializedPropertyAccessException.
    private lateinit var paymentDetailsMotoWrapper: PaymentDetailsManualInputWrapper
    private lateinit var accessoryRequirements: EnumSet<PaymentAccessoryRequirement>
    // Set by abort and never cleared. Once it is true, an abort reported during postcode or street
    // entry ends the transaction instead of being treated as a skip.
    private var abortRequested = false

    init {
        val accessoryComponent = transaction.accessory.getAccessoryComponent(AccessoryComponentType.MOTO)
        when (accessoryComponent) {
            !is MotoComponent -> throw MposRuntimeException(ErrorType.ACCESSORY_COMPONENT_NOT_FOUND, "The accessory does not support MOTO transactions")
            else -> {
                this.motoComponent = accessoryComponent
                this.motoStrategy = if (transaction.accessory.family === AccessoryFamily.PAX) {
                    val workflowConfiguration = transaction.workflowConfiguration
                    if (workflowConfiguration is MotoWorkflowConfiguration) {
                        ConfigurableMotoStrategy(workflowConfiguration.isCvvRequired, workflowConfiguration.isAddressRequired, workflowConfiguration.isReviewRequired)
                    } else {
                        ConfigurableMotoStrategy()
                    }
                } else {
                    DefaultMotoStrategy
                }
            }
        }
    }

    // First prompt of the chain. A null order type is not stored in the wrapper, but it is still
    // passed on, so askForCardData builds its parameters with a null motoType.
    private fun requestOrderType() {
        transaction.propagateStateChange(TransactionState.AWAITING_ORDER_TYPE_INPUT)
        motoComponent.askForOrderType(object : AskForOrderTypeListener {
            override fun success(orderType: MotoType?) {
                if (orderType != null) {
                    paymentDetailsMotoWrapper.setOrderType(orderType)
                }
                askForCardData(orderType)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

            override fun aborted(abortReason: AbortReason) {
                abortForReason(abortReason)
            }
        })
    }

    // Every reason reports a cancel end to the profiler. Only USER_ABORTED and TIMED_OUT abort the
    // transaction, with the shopper-aborted and present-card-timed-out codes; any other reason
    // leaves the transaction state untouched.
    private fun abortForReason(abortReason: AbortReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
        when (abortReason) {
            AbortReason.USER_ABORTED -> abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED)
            AbortReason.TIMED_OUT -> abortTransaction(TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT)
            else -> {}
        }
    }

    // Shows the entered card data together with the postcode and street for confirmation. Only OK
    // proceeds to finishApproved; any other key, including null, and an abort both go through
    // abortForReason as USER_ABORTED.
    private fun reviewCardData(cardData: CardData, postcode: String?, street: String?) {
        motoComponent.askForReview(cardData, postcode, street, object : AskForConfirmationListener {
            override fun success(confirmationKey: ConfirmationKey?) {
                if (confirmationKey === ConfirmationKey.OK) {
                    finishApproved()
                } else {
                    abortForReason(AbortReason.USER_ABORTED)
                }
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

            override fun aborted() {
                abortForReason(AbortReason.USER_ABORTED)
            }
        })
    }

    // The scheme is derived from the masked PAN. If the configured processing options block this
    // transaction type for that scheme, a CARD_NOT_SUPPORTED fallback is returned before the
    // scheme or card data is stored and before the state moves to address input.
    private fun processCardData(defaultCardData: DefaultCardData) {
        val scheme = CardHelper.schemeForAccountNumber(defaultCardData.maskedPan, true)
        if (configuration.processingOptionsContainer.isTransactionTypeBlockedForScheme(scheme, transaction.type)) {
            returnFallback(DetectCardState.CARD_NOT_SUPPORTED)
            return
        }
        (transaction.paymentDetails as DefaultPaymentDetails).scheme = scheme

        val paymentAccessory = transaction.accessory as PaymentAccessory
        transaction.propagateStateChange(TransactionState.AWAITING_ADDRESS_INPUT)
        paymentTextDisplayerHelper.showWorkflowTypePrompt(paymentAccessory, LocalizationPrompt.ASKING_FOR_CARD_DATA_INPUT, null, transaction.type)

        // Stored before any address prompt so that processAvsOrApprove and reviewCardData can read
        // the card data back from the wrapper.
        paymentDetailsMotoWrapper.setCardData(defaultCardData)
        // The strategy decides address entry for each PAN. DISABLED goes straight to
        // processAvsOrApprove, OPTIONAL asks for a skippable postcode, and any other behaviour
        // asks for a mandatory one. The same optional flag is carried on to the street prompt.
        when (motoStrategy.getAvsInputBehaviour(defaultCardData.maskedPan)) {
            MotoInputBehaviour.DISABLED -> processAvsOrApprove()
            MotoInputBehaviour.OPTIONAL -> askForZipcode(true)
            else -> askForZipcode(false)
        }
    }

    // Shared builder for the postcode and street prompts. The minimum digit count is zero, and
    // isSkippable is passed to the builder as its skippable setting.
    private fun askForNumber(prompt: InteractionPrompt, listener: AskForNumberListener, isSkippable: Boolean) {
        val parameters = AskForNumberInteractionParameters.Builder(prompt)
                .showIdleScreen(false)
                .maximumNumberOfDigits((-1).toByte())
                .minimumNumberOfDigits(0.toByte())
                .skippable(isSkippable)
                .build()
        motoComponent.askForNumber(parameters, listener)
    }

    // Requests card number, expiry date and CVV in a single interaction, passing along the order
    // type and the strategy. A failure of type PARAMETER_INVALID is reported as
    // ERROR_CARD_INVALID_CARD; every other failure is reported as ERROR_TERMINAL_ERROR.
    private fun askForCardData(type: MotoType?) {
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_DATA_INPUT)

        val parameters = AskForCardDataParameters.Builder(*arrayOf(CardDataPrompt.CARD_NUMBER, CardDataPrompt.EXPIRY_DATE, CardDataPrompt.CVV))
                .showIdleScreen()
                .motoType(type)
                .motoStrategy(motoStrategy)
                .build()

        paymentTextDisplayerHelper.showWorkflowTypePrompt(transaction.accessory as PaymentAccessory, LocalizationPrompt.ASKING_FOR_CARD_DATA_INPUT, null, transaction.type)
        motoComponent.askForCardDataWithParameters(parameters, object : AskForCardDataListener {
            override fun success(cardData: CardData) {
                processCardData(cardData as DefaultCardData)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                var errorCode = TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR
                if (error.errorType === ErrorType.PARAMETER_INVALID) {
                    errorCode = TransactionStatusDetailsCodes.ERROR_CARD_INVALID_CARD
                }
                errorTransaction(errorCode, error)
            }

            override fun aborted(reason: AbortReason) {
                abortForReason(reason)
            }
        })
    }

    // Builds centered localized lines for the accessory's display. The workflow type is read only
    // when the transaction has a type, so a null type builds the sub-prompt from two nulls.
    private fun localizedPromptLines(accessory: PaymentAccessory, prompt: LocalizationPrompt): Array<String> {
        val type = transaction.type
        var workflow: TransactionWorkflowType? = null
        if (type != null) {
            workflow = transaction.workflow
        }

        return LocalizationServer.getInstance().getCenteredLocalizationArray(LocalizationPromptParameters.Builder(prompt)
                .initFromPaymentAccessory(accessory)
                .subPromptFromTransactionTypeAndWorkflowType(type, workflow)
                .build())
    }

    // Creates a new DefaultAvsDetails each time and replaces the wrapper's details. It must run
    // before storeStreet, which writes into the existing details. A skipped postcode still creates
    // the object, with a null postcode.
    private fun storePostcode(postcode: String?) {
        val avsDetails = DefaultAvsDetails()
        avsDetails.postcode = postcode
        paymentDetailsMotoWrapper.setAvsDetails(avsDetails)
    }

    // Success and skip both move on to askForStreet with the same optional flag. A failure ends
    // through returnFailure rather than errorTransaction.
    private fun askForZipcode(isOptional: Boolean) {
        askForNumber(InteractionPrompt.ENTER_ZIPCODE, object : AskForNumberListener {
            override fun success(zipcode: String) {
                storePostcode(zipcode)
                askForStreet(isOptional)
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                returnFailure(error)
            }

            override fun skip() {
                storePostcode(null)
                askForStreet(isOptional)
            }

            override fun aborted(abortReason: AbortReason) {
                // Accessories with MOTO_ABORT_SKIPS_ENTRY report a skip through abort, so an abort
                // not requested by the workflow is treated as skip and the postcode is stored as null.
                if (!abortRequested && accessoryRequirements.contains(PaymentAccessoryRequirement.MOTO_ABORT_SKIPS_ENTRY)) {
                    skip()
                } else {
                    abortForReason(abortReason)
                }
            }
        }, isOptional)
    }

    // Relies on storePostcode having set the wrapper's avsDetails earlier in the chain.
    private fun storeStreet(passedStreet: String?) {
        paymentDetailsMotoWrapper.avsDetails.street = passedStreet
    }

    // Last address prompt. Success and skip both continue to processAvsOrApprove, and aborts
    // follow the same skip rule as the postcode prompt.
    private fun askForStreet(isOptional: Boolean) {
        askForNumber(InteractionPrompt.ENTER_STREET, object : AskForNumberListener {
            override fun success(street: String) {
                storeStreet(street)
                processAvsOrApprove()
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                returnFailure(error)
            }

            override fun skip() {
                storeStreet(null)
                processAvsOrApprove()
            }

            override fun aborted(abortReason: AbortReason) {
                if (!abortRequested && accessoryRequirements.contains(PaymentAccessoryRequirement.MOTO_ABORT_SKIPS_ENTRY)) {
                    skip()
                } else {
                    abortForReason(abortReason)
                }
            }
        }, isOptional)
    }

    // Used only when a declined transaction carries DECLINED_VERIFICATION_FAILED. Messages are
    // built from the verification results for the accessory's line width and locale, and a
    // separate fallback array is passed along with them. Whether the display succeeds or fails,
    // the workflow ends with returnFinalResult, which returns a declined transaction as a failure.
    private fun showVerificationFailure() {
        val verificationMessageProvider = VerificationMessageProvider(transaction.accessory.type,
                transaction.accessory.displayModule.lineWidth,
                transaction.accessory.locale,
                transaction.type,
                transaction.workflow,
                transaction.statusDetails.code)
        val strings = verificationMessageProvider.getVerificationMessages(transaction.verificationResults)
        val fallback = verificationMessageProvider.getFallbackVerificationMessages(transaction.verificationResults)
        val displayHtmlData = DisplayHtmlData.Builder(strings, DisplayHtmlDataType.GenericType).build()

        paymentTextDisplayerHelper.showHtmlData(transaction.accessory as PaymentAccessory, displayHtmlData, fallback, object : GenericOperationSuccessFailureListener<Accessory, Array<String>> {
            override fun onOperationSuccess(o: Accessory?, e: Array<String>?) {
                finishOnSuccess()
            }

            override fun onOperationFailure(o: Accessory?, e: MposError?) {
                finishOnFailure()
            }

            fun finishOnSuccess() {
                returnFinalResult()
            }

            fun finishOnFailure() {
                returnFinalResult()
            }
        })
    }

    // Reached when the transaction comes back PENDING. The combined MOTO verification result
    // selects the confirmation prompt. OK reports approved and calls step6_finalize, any other key
    // aborts with DECLINED_MERCHANT_REJECTED, and an abort counts as USER_ABORTED.
    private fun askForVerificationConfirmation() {
        val transactionVerificationResults = transaction.verificationResults as? DefaultTransactionVerificationResults ?: return
        transaction.propagateStateChange(TransactionState.AWAITING_VERIFICATION_RESULTS_CONFIRMATION)

        paymentTextDisplayerHelper.showWorkflowTypePrompt(transaction.accessory as PaymentAccessory, LocalizationPrompt.PROCESSING_TRANSACTION, null, transaction.type)

        val prompt = MotoConfirmationPromptMapper().getConfirmationPrompt(transactionVerificationResults.combinedMotoResult)
        val lines = localizedPromptLines(transaction.accessory as PaymentAccessory, prompt)
        val parameters = AskForConfirmationInteractionParameters.Builder(lines).build()
        // The measurement begun in internalStart was ended in finishApproved, so a new one is
        // opened for this prompt.
        ProcessingOnDeviceMeasurement.reportBegin(profiler, TAG)
        motoComponent.askForConfirmation(parameters, object : AskForConfirmationListener {
            override fun success(confirmationKey: ConfirmationKey) {
                if (confirmationKey === ConfirmationKey.OK) {
                    ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
                    step6_finalize()
                } else {
                    ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
                    abortTransaction(TransactionStatusDetailsCodes.DECLINED_MERCHANT_REJECTED)
                }
            }

            override fun failure(error: MposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

            override fun aborted() {
                abortForReason(AbortReason.USER_ABORTED)
            }
        })
    }

    // Order matters here. The payment details are marked as MOTO with no customer verification,
    // and both lateinit fields are set, before requestOrderType starts the chain, because every
    // later callback reads them.
    override fun internalStart() {
        "starting workflow: " + this

        transaction.accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()
        val paymentDetails = (transaction.paymentDetails as DefaultPaymentDetails).apply { setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE) }
        paymentDetails.setWorkflowType(TransactionWorkflowType.MOTO)

        accessoryRequirements = transaction.accessory.paymentAccessoryRequirements
        paymentDetailsMotoWrapper = PaymentDetailsManualInputWrapper(paymentDetails)

        ProcessingOnDeviceMeasurement.reportBegin(profiler, TAG)

        requestOrderType()
    }

    // Only the first call acts. Setting abortRequested first makes the address prompts treat the
    // resulting abort as a real abort rather than a skip. In the card data, address and
    // verification-confirmation states, a busy component is told to abort; an idle one leads to a
    // direct USER_ABORTED abort. Every other state, including order type entry, is handed to the
    // base class.
    override fun abort(listener: AbortListener) {
        if (abortRequested) {
            return
        }
        abortRequested = true

        when (transaction.state) {
            TransactionState.AWAITING_CARD_DATA_INPUT, TransactionState.AWAITING_ADDRESS_INPUT, TransactionState.AWAITING_VERIFICATION_RESULTS_CONFIRMATION -> if (motoComponent.isBusy) {
                motoComponent.abort()
            } else {
                abortForReason(AbortReason.USER_ABORTED)
            }
            else -> super.abort(listener)
        }
    }

    // The review is shown only when the strategy is a ConfigurableMotoStrategy with
    // requireScreenReview. The safe calls pass null postcode and street when the wrapper holds no
    // AVS details, as after DISABLED address entry.
    private fun processAvsOrApprove() {
        if (motoStrategy is ConfigurableMotoStrategy && motoStrategy.requireScreenReview) {
            reviewCardData(paymentDetailsMotoWrapper.cardData,
                    postcode = paymentDetailsMotoWrapper.avsDetails?.postcode,
                    street = paymentDetailsMotoWrapper.avsDetails?.street)
        } else {
            finishApproved()
        }
    }

    // Both the path without review and an OK review end here. The approved end is reported before
    // control passes to step3_1_execute.
    private fun finishApproved() {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
        step3_1_execute()
    }

    // Overridden so that an approval first goes through showCompletion. The base returnApproved is
    // reached only later, through returnFinalResult.
    override fun returnApproved() {
        showCompletion()
    }

    // Moves the state to AWAITING_COMPLETION and passes returnFinalResult to the accessory step as
    // its Runnable.
    private fun showCompletion() {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        paymentTextDisplayer.performTransactionStep(transaction.accessory as PaymentAccessory, transaction, Runnable { returnFinalResult() })
    }

    // Branches on the status after execution. APPROVED, and declines other than
    // DECLINED_VERIFICATION_FAILED, show completion. PENDING asks for verification confirmation, a
    // verification-failed decline shows the verification messages, and ERROR reuses the
    // transaction's error. Any other status errors with ERROR_SERVER_INVALID_RESPONSE and a
    // message naming the status details code.
    override fun step3_2_executeOnAccessory(onlineDialogSuccessful: Boolean) {
        when (transaction.status) {
            TransactionStatus.APPROVED -> showCompletion()
            TransactionStatus.PENDING -> askForVerificationConfirmation()
            TransactionStatus.DECLINED -> if (transaction.statusDetails.code === TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED) {
                showVerificationFailure()
            } else {
                showCompletion()
            }
            TransactionStatus.ERROR -> errorTransaction(transaction.error)
            else -> {
                val errorCode = TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE
                val errorType = ErrorType.TRANSACTION_DECLINED
                val message = "Transaction returned with invalid state %s, now erroring transaction".format(transaction.statusDetails.code)
                errorTransaction(errorCode, DefaultMposError(errorType, message))
            }
        }
        return
    }

    // Calls the base class methods directly so that the overridden returnApproved does not loop
    // back into showCompletion. Every status other than APPROVED, including declined, is returned
    // as a failure with the transaction's error.
    private fun returnFinalResult() = when (transaction.status) {
        TransactionStatus.APPROVED -> super.returnApproved()
        else -> super.returnFailure(transaction.error)
    }

    companion object {
        /**
         * Name under which profiler measurements begin in internalStart and
         * askForVerificationConfirmation.
         */
        private const val TAG = "PaymentMotoWorkflow"
    }
}
