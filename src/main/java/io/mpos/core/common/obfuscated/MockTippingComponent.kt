/*
 * Stands in for a tipping accessory: askForTip waits a fixed delay, then answers with a result
 * chosen by the mock configuration. abort only sets a flag, which askForTip checks after the
 * delay, so an abort at any point before then turns the answer into a cancelled tip. When
 * configured to enter a tip, the amount depends on the kind of tipping parameters. The other
 * settings give either a cancel or an accessory error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.mock.MockConfiguration
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.shared.transactions.TransactionAmount
import io.mpos.shared.transactions.transactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal
import kotlinx.coroutines.delay

internal class MockTippingComponent(
    private val mMockConfiguration: MockConfiguration,
    private val delay: Long
) : TippingAccessoryComponent {

    /**
     * Set by abort; while it is true, each askForTip returns Cancel once its delay has passed.
     */
    private var cancelled = false

    override val type: AccessoryComponentType
        get() = AccessoryComponentType.TIPPING
    override val isBusy: Boolean
        get() = false

    override fun abort() {
        cancelled = true
    }

    override suspend fun askForTip(tippingParameters: TippingParameters, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        delay(delay)
        if (cancelled) {
            return CommonResult.Success(TipResult.Cancel)
        }

        return when (mMockConfiguration.tippingAccessoryComponentBehavior) {
            // Basic parameters use the suggested tip for the transaction amount, or one unit when
            // none is suggested. Percentage uses its minimum percentage, percentage choice uses
            // its first percentage, and fixed tips come from the amount and currency.
            MockConfiguration.TippingAccessoryComponentBehavior.ENTERED -> CommonResult.Success(TipResult.Accept(
                when (tippingParameters) {
                    is TippingParameters.BasicTippingParameters -> tippingParameters.suggestedTip?.getAmount(transactionParameters.transactionAmount) ?: BigDecimal.ONE
                    is TippingParameters.Percentage -> percentageTipAmount(transactionParameters.transactionAmount, tippingParameters.minPercentage)
                    is TippingParameters.Fixed -> tippingParameters.getTipAmount(transactionParameters.amount, transactionParameters.currency)
                    is TippingParameters.PercentageChoice -> percentageTipAmount(transactionParameters.transactionAmount, tippingParameters.percentage1)
                }
            ))
            MockConfiguration.TippingAccessoryComponentBehavior.NO_TIP -> CommonResult.Success(TipResult.Cancel)
            // A behavior missing from the configuration is reported as an accessory error rather
            // than as a tip result.
            null -> CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR, "No mock configuration."))
            MockConfiguration.TippingAccessoryComponentBehavior.ERROR -> CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Something went wrong."))
        }
    }

    /**
     * Passes the amount and currency separately so the percentage tip is computed for the
     * transaction's currency.
     */
    private fun percentageTipAmount(amount: TransactionAmount, percentage: BigDecimal): BigDecimal {
        return TippingUtils.tipAmountForPercentage(amount.amount, percentage, amount.currency)
    }
}
