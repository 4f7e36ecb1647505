/*
 * Handles card-processing callbacks for a StartCompletionListener when no specific listener fits
 * the current step. Cancellations go to workflow.handleCancelReason and accessory failures go to
 * workflow.errorTransaction unchanged. Most other callbacks go through reportUnsupported, which
 * logs and then fails the transaction with an internal-inconsistency error. dccSelection and
 * pinUpdate only log and never fail the transaction.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.transactions.DefaultTransaction
import java.util.Locale

/**
 * When listenerName is given, logUnsupported logs it in place of the whole generic text rather
 * than adding it, and it never changes the error message sent to the workflow.
 */
internal class CardProcessingUnknownListener(
    private val workflow: AbstractPaymentWorkflow,
    private val listenerName: String? = null
) : StartCompletionListener {

    /**
     * Serves as the log tag and also goes into the error text built by reportUnsupported, so that
     * error names this tag rather than the class or listenerName.
     */
    private val listenerTag = "CardProcessingStartTransactionUnknownListener"

    override fun accountSelection() {
        reportUnsupported("accountSelection")
    }

    override fun alternativeCard(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cardType: CardType,
        magstripeInformation: MagstripeInformation?,
        isFallback: Boolean
    ) {
    }

    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: MutableList<ApplicationInformation>) {
        reportUnsupported("appSelection")
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        reportUnsupported("approved")
    }

    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: CancelReason) {
        // Cancel handling is left entirely to the workflow, and no error is raised here, so a
        // cancel is never treated as an unsupported callback.
        workflow.handleCancelReason(cancelReason)
    }

    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        reportUnsupported("continueAfterIdentification")
        // This false is returned after the transaction has already been failed by
        // reportUnsupported just above.
        return false
    }

    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        // Logs only, without failing the transaction, and turns down DCC by returning false.
        logError(
            listenerTag,
            "This listener doesn't support dcc selection. Make sure the proper one is provided for the `selectedInterface` callback!"
        )
        return false
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        reportUnsupported("approved")
    }

    override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: EmvErrorType, fallbackStatus: FallbackStatus?) {
        reportUnsupported("emvError")
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        // Passes the accessory's own error through unchanged, whereas reportUnsupported builds a
        // new internal-inconsistency error.
        workflow.errorTransaction(error)
    }

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        reportUnsupported("identified")
    }

    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        reportUnsupported("approved")
    }

    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        reportUnsupported("onlineAuthorization")
    }

    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<out String>?) {
        // Only logs, so a PIN update does not end the transaction.
        logUnsupported("pinUpdate")
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: MutableList<Locale>, terminalLanguages: MutableList<Locale>, continueAction: Runnable) {
        reportUnsupported("approved")
    }

    /**
     * Logs first and then fails the transaction. For example, action "emvError" yields
     * ErrorType.INTERNAL_INCONSISTENCY with the text 'emvError' executed on
     * CardProcessingStartTransactionUnknownListener.
     */
    private fun reportUnsupported(action: String) {
        logUnsupported(action)
        val mposError = DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "'$action' executed on $listenerTag")
        workflow.errorTransaction(mposError)
    }

    // Logs the given custom message, or a generic one naming the unsupported action.
    private fun logUnsupported(action: String) {
        // trimMargin drops the indentation and the leading '|' of the second line, which gives a
        // two-line message. When listenerName is non-null it is logged as is, and action then does
        // not appear in the log.
        val message = listenerName ?: """This listener doesn't support `$action`.
                |Make sure the proper one is provided for the `selectedInterface` callback!""".trimMargin()
        logError(listenerTag, message)
    }
}
