package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.logger.logWarn
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.paymentdetails.MagstripeInformation

internal class DetectCardListenerStub : CardProcessingDetectCardListener {
    override fun cancel(accessory: PaymentAccessory?, cancelReason: AbstractCardProcessingModule.CancelReason?) {
        TODO("Not yet implemented")
    }

    override fun failure(accessory: PaymentAccessory?, error: MposError?) {
        // The failure callback logs the error under the TerminalGateway tag before throwing, so
        // the error text is written to the log even though the call still ends in an exception.
        logWarn("TerminalGateway","error: $error")
        TODO("Not yet implemented")
    }

    override fun success(accessory: PaymentAccessory?, cardType: AbstractCardProcessingModule.CardType?, magstripeInformation: MagstripeInformation?) {
        TODO("Not yet implemented")
    }
}
