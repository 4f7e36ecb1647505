/*
 * Declares a callback-based tip prompt: implementations receive tipping and transaction parameters
 * and report a TipResult, either cancel or accepted amount, through onFinish.
 */
package io.mpos.accessories.components.interaction.tipping

import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters

/**
 * Interaction to request the user to collect tip.
 */
interface TippingInteraction {
    fun collectTipping(
        tippingParameters: TippingParameters,
        transactionParameters: TransactionParameters,
        onFinish: (TipResult) -> Unit
    )
}
