/*
 * Component contract for asking for a tip: askForTip suspends until the accessory yields a
 * TipResult or an MposError, wrapped in CommonResult.
 */
package io.mpos.accessories.components.input

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters

interface TippingAccessoryComponent : AccessoryComponent {
    suspend fun askForTip(
        tippingParameters: TippingParameters,
        transactionParameters: TransactionParameters
    ): CommonResult<TipResult, MposError>
}
