package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.transactions.DefaultTransaction
import java.util.Locale

internal class StartTransactionListenerStub : CardProcessingStartTransactionListener {
    override fun accountSelection() {
        TODO("Not yet implemented")
    }

    override fun alternativeCard(accessory: PaymentAccessory, transaction: DefaultTransaction, cardType: AbstractCardProcessingModule.CardType, magstripeInformation: MagstripeInformation?, isFallback: Boolean) {
        TODO("Not yet implemented")
    }

    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: MutableList<ApplicationInformation>) {
        TODO("Not yet implemented")
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        TODO("Not yet implemented")
    }

    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
        TODO("Not yet implemented")
    }

    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * As with continueAfterIdentification, the Boolean result is never reached, because the call
     * throws on entry.
     */
    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        TODO("Not yet implemented")
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        TODO("Not yet implemented")
    }

    override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: AbstractCardProcessingModule.EmvErrorType, fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) {
        TODO("Not yet implemented")
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        TODO("Not yet implemented")
    }

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        TODO("Not yet implemented")
    }

    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        TODO("Not yet implemented")
    }

    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        TODO("Not yet implemented")
    }

    /**
     * Neither the PIN information nor the optional text array is read, since the call throws
     * immediately.
     */
    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) {
        TODO("Not yet implemented")
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: MutableList<Locale>, terminalLanguages: MutableList<Locale>, continueAction: Runnable) {
        TODO("Not yet implemented")
    }
}
