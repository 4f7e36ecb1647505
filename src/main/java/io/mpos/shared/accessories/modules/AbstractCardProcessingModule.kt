/*
 * Declares the card-reader operations a payment accessory module offers for a card transaction:
 * detecting a card on chosen interfaces, starting the transaction, requesting a PIN, continuing
 * after online authorization, aborting, and watching for card removal. Subclasses implement the
 * abstract operations. Results come back through the listener objects passed in, not through
 * return values. Application, account and DCC selection have empty default bodies, so they do
 * nothing unless a subclass overrides them. The nested enums name the interfaces, card types,
 * cancel and error reasons, fallback states and detection traits that these calls exchange.
 */
package io.mpos.shared.accessories.modules

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.evaluator.AidEvaluator
import java.util.EnumSet

@Suppress("UNUSED")
abstract class AbstractCardProcessingModule(accessory: PaymentAccessory) : AbstractModule(accessory) {

    enum class ActiveInterface {
        MAGSTRIPE, ICC, NFC
    }

    enum class CancelReason {
        UNKNOWN, CARD_REMOVED, PIN_TIMED_OUT, USER_CANCELED, USER_OPTED_OUT,
        /**
         * NFC transaction timed out.
         */
        NFC_TIMED_OUT,

        /**
         * Consumer selected a non-card option on the reader.
         */
        CONSUMER_CHOICE_SELECTED
    }

    enum class EmvErrorType {
        UNKNOWN, CARD_NOT_RESPONDING, CARD_ICC_ERROR, CARD_NOT_SUPPORTED, INTERFACE_DISABLED,
        /**
         * Switching to the chip or magstripe interface is required.
         */
        INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED,

        /**
         * Switching to the chip interface is required.
         */
        INTERFACE_SWITCH_TO_ICC_REQUIRED
    }

    enum class FallbackStatus {
        UNKNOWN,
        ALLOWED,

        NOT_ALLOWED
    }

    enum class CardType {
        UNKNOWN, MAGSTRIPE, ICC, EMV
    }

    enum class CardProcessingTrait {
        OPT_OUT_AVAILABLE, CONSUMER_CHOICE_AVAILABLE
    }

    companion object {
        @JvmField
        protected var CARD_REMOVAL_TIMEOUT_MILLISECONDS = 5000
    }

    /**
     * The default body does nothing and never calls the listener, so a caller waiting on it gets
     * no callback unless a subclass overrides this.
     */
    open fun continueTransactionWithAppSelection(transaction: DefaultTransaction, selectedApplication: ApplicationInformation, genericOperationSuccessFailureListener: GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction>) {

    }

    open fun continueTransactionWithAccountSelection(transaction: DefaultTransaction, accountType: InteracAccountType) {

    }

    abstract fun detectCardOnInterface(interfaces: EnumSet<ActiveInterface>, traits: EnumSet<CardProcessingTrait>, listener: CardProcessingDetectCardListener)

    @Deprecated("use {@link #detectCardOnInterface(EnumSet, EnumSet, CardProcessingDetectCardListener)} ()}")
    fun detectCardOnInterface(interfaces: EnumSet<ActiveInterface>, allowOptOut: Boolean, listener: CardProcessingDetectCardListener) {
        // Starting from an empty set means allowOptOut false passes no traits, while true gives
        // {OPT_OUT_AVAILABLE}; CONSUMER_CHOICE_AVAILABLE cannot be requested through this
        // overload.
        val traits : EnumSet<CardProcessingTrait> = EnumSet.noneOf(CardProcessingTrait::class.java)

        if (allowOptOut) {
            traits.add(CardProcessingTrait.OPT_OUT_AVAILABLE)
        }

        detectCardOnInterface(interfaces, traits, listener)
    }

    abstract fun detectCardRemoval(listener: CardProcessingRemoveCardListener, ignoreCancels: Boolean)

    abstract fun setNewTransaction(transaction: DefaultTransaction)

    /**
     * The listenerProvider maps an interface to its listener, so the implementation can get a
     * listener for whichever interface it handles.
     */
    abstract fun startTransaction(transaction: DefaultTransaction, allowPinBypass: Boolean, evaluator: AidEvaluator, behaviors: EnumSet<ProcessingOptions.Behavior>, interfaces: EnumSet<ActiveInterface>, listenerProvider: (interfaceName: ActiveInterface) -> CardProcessingStartTransactionListener)
    abstract fun requestPIN(transaction: DefaultTransaction, allowPinBypass: Boolean, listener: CardProcessingRequestPINListener)
    abstract fun continueTransactionWithOnlineAuthorization(transaction: DefaultTransaction, onlineDialogSuccessful: Boolean, listener: CardProcessingContinueTransactionListener)

    /**
     * Empty default: without an override the listener is never called.
     */
    open fun continueTransactionWithDccSelection(transaction: DefaultTransaction, listener: CardProcessingContinueTransactionListener) {

    }

    abstract fun abortTransaction(transaction: DefaultTransaction, listener: CardProcessingAbortTransactionListener)


}
