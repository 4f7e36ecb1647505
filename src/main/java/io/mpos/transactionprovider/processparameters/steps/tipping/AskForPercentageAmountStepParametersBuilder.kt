/*
 * Collects the minimum and maximum tip percentage the shopper may enter, 0 and 100 by default,
 * plus whether to show the total amount confirmation screen. build() then passes these to
 * TippingParameters.Percentage. Each setter returns the same builder, so calls can be chained in
 * any order.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import java.math.BigDecimal

class AskForPercentageAmountStepParametersBuilder {
    var showTotalAmountConfirmationScreen: Boolean = false
        private set
    var minPercentage: BigDecimal = BigDecimal("0")
        private set
    var maxPercentage: BigDecimal = BigDecimal("100")
        private set

    /**
     * Each call creates a new parameter object from the current field values, so the builder can
     * be reused after more setter calls.
     */
    fun build(): TippingProcessStepParameters {
        return TippingProcessStepParameters(TippingParameters.Percentage(
                minPercentage,
                maxPercentage,
                showTotalAmountConfirmationScreen
        ))
    }

    fun maxPercentage(maxPercentage: BigDecimal): AskForPercentageAmountStepParametersBuilder {
        this.maxPercentage = maxPercentage
        return this
    }

    fun minPercentage(minPercentage: BigDecimal): AskForPercentageAmountStepParametersBuilder {
        this.minPercentage = minPercentage
        return this
    }

    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForPercentageAmountStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }
}
