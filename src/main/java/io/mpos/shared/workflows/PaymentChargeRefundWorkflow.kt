/*
 * Drives a card charge, verification or refund on a payment accessory. internalStart resets
 * customer verification and shows either a present-card prompt or a processing prompt. It then
 * asks the accessory's card processing module to start the transaction over the filtered set of
 * interfaces. The module is given listenerForSelectedInterface, which picks a listener by
 * interface, transaction type, quick-chip flag and US EMV refund option, and stores it in
 * workflowListener. The approved, aborted and failed outcomes are forwarded through whichever
 * listener is stored at that moment before the base class handles them.
 */
package io.mpos.shared.workflows

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.core.common.obfuscated.ActiveInterfaceFilter
import io.mpos.core.common.obfuscated.AbstractPaymentWorkflow
import io.mpos.core.common.obfuscated.CardPaymentFlowListener
import io.mpos.core.common.obfuscated.CardProcessingHandler
import io.mpos.core.common.obfuscated.CardProcessingListener
import io.mpos.core.common.obfuscated.CardProcessingUnknownListener
import io.mpos.core.common.obfuscated.ChipPaymentTransactionListener
import io.mpos.core.common.obfuscated.ContactChargeTransactionWorkflow
import io.mpos.core.common.obfuscated.PaymentCompletionHandler
import io.mpos.core.common.obfuscated.PaymentRefundContactlessListener
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon
import io.mpos.core.common.obfuscated.StartCompletionListener
import io.mpos.core.common.obfuscated.TransactionDisplayPresenter
import io.mpos.core.common.obfuscated.TransactionStateFactory
import io.mpos.errors.MposError
import io.mpos.platform.AbstractImageHelper
import io.mpos.shared.accessories.PaymentAccessoryRequirement
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType

import java.util.EnumSet
import java.util.Locale

/**
 * Built by the assisted factory: interfaces and quickChipEnabled come from the caller, and every
 * other dependency is injected and passed straight to AbstractPaymentWorkflow.
 */
class PaymentChargeRefundWorkflow @AssistedInject constructor(
    transactionProcessor: TransactionProcessor,
    configuration: Configuration,
    locale: Locale,
    transaction: DefaultTransaction,
    @Assisted interfaces: EnumSet<ActiveInterface>,
    @Assisted val quickChipEnabled: Boolean,
    fragmentFactory: TransactionStateFactory,
    helper: AbstractImageHelper?,
    profiler: Profiler,
    paymentTextDisplayerCommon: TransactionDisplayPresenter,
    paymentTextDisplayerHelperCommon: PaymentTextDisplayerHelperCommon,
) : AbstractPaymentWorkflow(
    transactionProcessor,
    configuration,
    locale,
    transaction,
    fragmentFactory,
    helper,
    profiler,
    paymentTextDisplayerCommon,
    paymentTextDisplayerHelperCommon,
) {

    /**
     * Holds the last interface passed to listenerForSelectedInterface and stays null until that
     * call.
     */
    var selectedInterface: ActiveInterface? = null
    private val tag = "PaymentWorkflowRevised"
    /**
     * Starts as an unknown-interface listener so the return overrides always have a target, even
     * if an outcome arrives before any interface was selected, and is replaced on each
     * listenerForSelectedInterface call.
     */
    private var workflowListener: StartCompletionListener = CardProcessingUnknownListener(this)
    /**
     * Computed once at construction by filtering the requested interfaces against the processing
     * options; it decides which prompt internalStart shows and is the set handed to the card
     * processing module.
     */
    private val activeInterfaces: EnumSet<ActiveInterface> = ActiveInterfaceFilter.filterActiveInterfaces(
        configuration.processingOptionsContainer,
        interfaces
    )

    /**
     * Only this contactless charge builder also passes fragmentFactory; each builder creates a new
     * listener bound to this workflow and the shared transaction.
     */
    private fun createChargeContactlessTransactionListener(): CardProcessingHandler {
        return CardProcessingHandler(
            transaction,
            profiler,
            paymentTextDisplayer,
            paymentTextDisplayerHelper,
            configuration.processingOptionsContainer,
            this,
            fragmentFactory,
        )
    }

    private fun createPaymentChargeContactTransactionListener(): ContactChargeTransactionWorkflow {
        return ContactChargeTransactionWorkflow(
            transaction,
            profiler,
            paymentTextDisplayer,
            paymentTextDisplayerHelper,
            configuration.processingOptionsContainer,
            this
        )
    }

    private fun createPaymentChargeQuickChipTransactionListener(): ChipPaymentTransactionListener {
        return ChipPaymentTransactionListener(
            transaction,
            profiler,
            paymentTextDisplayer,
            paymentTextDisplayerHelper,
            configuration.processingOptionsContainer,
            this
        )
    }

    /**
     * Both contactless refund builders pass a fresh PaymentCompletionHandler in place of the text
     * displayer that the charge and contact builders use.
     */
    private fun createPaymentRefundContactlessTransactionListener(): PaymentRefundContactlessListener {
        return PaymentRefundContactlessListener(transaction, profiler, PaymentCompletionHandler(), paymentTextDisplayerHelper, configuration.processingOptionsContainer, this)
    }

    private fun createPaymentUsRefundContactlessTransactionListener(): CardProcessingListener {
        return CardProcessingListener(
            transaction,
            profiler,
            PaymentCompletionHandler(),
            paymentTextDisplayerHelper,
            configuration.processingOptionsContainer,
            this
        )
    }

    private fun createRefundContactTransactionListener(): CardPaymentFlowListener {
        return CardPaymentFlowListener(
            transaction,
            profiler,
            paymentTextDisplayer,
            paymentTextDisplayerHelper,
            configuration.processingOptionsContainer,
            this
        )
    }

    /**
     * Moves the transaction to AWAITING_CARD, shows the present-card prompt and starts card
     * processing; the accessory must be a PaymentAccessory or the cast throws.
     */
    private fun displayPresentCard() {
        transaction.propagateStateChange(TransactionState.AWAITING_CARD)
        val accessory = transaction.accessory
        // With NO_NFC_START_DISPLAY the prompt is shown without a callback and the transaction
        // starts immediately; otherwise startTransaction waits for the amount prompt to succeed,
        // and a display failure ends the transaction with ERROR_TERMINAL_ERROR instead.
        if (accessory.paymentAccessoryRequirements.contains(PaymentAccessoryRequirement.NO_NFC_START_DISPLAY)) {
            paymentTextDisplayerHelper.showWorkflowTypePrompt(accessory as PaymentAccessory, LocalizationPrompt.PRESENT_CARD, null, transaction.type, createAmountString())
            startTransaction()
        } else {
            paymentTextDisplayerHelper.showAmountPrompt(accessory as PaymentAccessory, object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
                override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) = startTransaction()
                override fun onOperationFailure(operator: Accessory, error: MposError) =
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }, LocalizationPrompt.PRESENT_CARD, transaction.amount, transaction.currency, createAmountString())
        }
    }

    /**
     * Used when NFC is not among the active interfaces: the state becomes AWAITING_EXECUTION and
     * card processing starts only after the processing prompt succeeds, with the same
     * terminal-error path if the display fails.
     */
    private fun displayProcessing() {
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)
        paymentTextDisplayerHelper.showTypePrompt(transaction.accessory as PaymentAccessory, object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
            override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) = startTransaction()
            override fun onOperationFailure(operator: Accessory, error: MposError) =
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
        }, LocalizationPrompt.PROCESSING_TRANSACTION, transaction.type, transaction.amount, transaction.currency)
    }

    /**
     * Records the interface and replaces workflowListener. For example, NFC with REFUND and
     * isUsEmvRefundEnabled gives a CardProcessingListener, and ICC with CHARGE and
     * quickChipEnabled false gives a ContactChargeTransactionWorkflow. ICC with VERIFICATION
     * always gets the quick-chip listener, whatever the flag. A null interface, or a type with no
     * branch, yields a CardProcessingUnknownListener whose message carries the type.
     */
    internal fun listenerForSelectedInterface(selectedInterface: ActiveInterface?): CardProcessingStartTransactionListener {
        this.selectedInterface = selectedInterface

        workflowListener = when (selectedInterface) {
            ActiveInterface.NFC -> {
                when (transaction.type) {
                    TransactionType.REFUND -> {
                        if (configuration.processingOptionsContainer.isUsEmvRefundEnabled) {
                            createPaymentUsRefundContactlessTransactionListener()
                        } else {
                            createPaymentRefundContactlessTransactionListener()
                        }
                    }
                    TransactionType.CHARGE, TransactionType.VERIFICATION -> createChargeContactlessTransactionListener()
                    else -> CardProcessingUnknownListener(this, "Did not find Contactless Workflow Listener ${transaction.type}")
                }
            }
            ActiveInterface.ICC -> {
                when (transaction.type) {
                    TransactionType.REFUND -> createRefundContactTransactionListener()
                    TransactionType.CHARGE -> {
                        if (!quickChipEnabled) {
                            createPaymentChargeContactTransactionListener()
                        } else {
                            createPaymentChargeQuickChipTransactionListener()
                        }
                    }
                    TransactionType.VERIFICATION -> createPaymentChargeQuickChipTransactionListener()
                    else -> CardProcessingUnknownListener(this, "Did not find Contact Workflow Listener ${transaction.type}")
                }
            }
            else -> CardProcessingUnknownListener(this, "Did not find Contactless Workflow Listener ${transaction.type}")
        }

        return workflowListener
    }

    /**
     * Marks the start of on-device processing in the profiler, then starts the module with the
     * filtered interfaces; no listener is created here, because the module receives the
     * listenerForSelectedInterface reference to obtain one for an interface.
     */
    private fun startTransaction() {
        val accessory = transaction.accessory

        ProcessingOnDeviceMeasurement.reportBegin(profiler, "PaymentChargeRefundWorkflow")

        val cardProcessingModule = accessory.cardProcessingModule
        cardProcessingModule.startTransaction(
            transaction,
            pinBypassAllowed(),
            aidEvaluator,
            behaviors,
            activeInterfaces,
            ::listenerForSelectedInterface
        )
    }

    override fun internalStart() {
        "starting workflow: $this"

        val accessory = transaction.accessory
        // Cancels any pending idle-screen timeout on the accessory display before the workflow's
        // own prompts are shown.
        accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()

        // Clears customer verification to NONE before any card is read; paymentDetails must be a
        // DefaultPaymentDetails or the cast throws.
        val paymentDetails = transaction.paymentDetails
        (paymentDetails as DefaultPaymentDetails).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE)

        // Refunds with NFC active are set to OFFLINE approval before the card prompt, while other
        // types with NFC only show the present-card prompt, and without NFC the processing prompt
        // is shown.
        if (activeInterfaces.contains(ActiveInterface.NFC)) {
            if (transaction.type == TransactionType.REFUND) {
                transaction.approvalType = TransactionFlags.ApprovalType.OFFLINE
            }
            displayPresentCard()
        } else {
            displayProcessing()
        }
    }

    /**
     * Each outcome hands its base-class handler to the current listener as a lambda, so the base
     * result goes through the selected listener, or through the unknown-interface default if none
     * was selected.
     */
    override fun returnAbortSuccess() {
        workflowListener.notifyDone { super.returnAbortSuccess() }
    }

    /**
     * Approval is routed through notifyDone, not a cancellation notification.
     */
    override fun returnApproved() {
        workflowListener.notifyDone { super.returnApproved() }
    }

    override fun returnFailure(error: MposError) {
        // A failure also gives the error to the listener through notifyFailed, alongside the
        // lambda that runs the base failure handling.
        workflowListener.notifyFailed(error) { super.returnFailure(error) }
    }
}
