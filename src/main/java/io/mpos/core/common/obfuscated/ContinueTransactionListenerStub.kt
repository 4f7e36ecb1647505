/*
 * Receives the success and failure outcomes of continuing a card-processing transaction and
 * discards them, error included, so a caller can pass a listener that reacts to neither.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.transactions.Transaction

internal class ContinueTransactionListenerStub : CardProcessingContinueTransactionListener {
    override fun success(accessory: PaymentAccessory?, transaction: Transaction?) {
    }

    override fun failure(accessory: PaymentAccessory?, transaction: Transaction?, error: MposError?) {
    }
}
