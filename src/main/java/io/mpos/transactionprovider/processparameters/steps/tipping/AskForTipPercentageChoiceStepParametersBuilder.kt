/*
 * Builds parameters for a step offering three tip percentages, 10, 15 and 20 by default, together
 * with custom tip settings, all wrapped in TippingParameters.PercentageChoice. The custom settings
 * come either from a CustomTipParametersBuilder or from a Normal instance passed directly. If
 * neither is supplied, build() uses a default Normal().
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.utils.trimTailingZeros

import java.math.BigDecimal

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

class AskForTipPercentageChoiceStepParametersBuilder {
    /**
     * Stays null until either custom overload is called; each call replaces the previous value.
     */
    var customTippingParameters: TippingParameters.BasicTippingParameters.Normal? = null
        private set
    var showTotalAmountConfirmationScreen: Boolean = false
        private set
    var percentage1: BigDecimal = BigDecimal("10")
        private set
    var percentage2: BigDecimal = BigDecimal("15")
        private set
    var percentage3: BigDecimal = BigDecimal("20")
        private set

    /**
     * When no custom parameters were set, a new default Normal() is created on every build.
     */
    fun build(): TippingProcessStepParameters {
        val customParams = customTippingParameters ?: TippingParameters.BasicTippingParameters.Normal()
        return TippingProcessStepParameters(
                TippingParameters.PercentageChoice(
                        percentage1,
                        percentage2,
                        percentage3,
                        customParams,
                        showTotalAmountConfirmationScreen
                )
        )
    }

    fun custom(builder: CustomTipParametersBuilder): AskForTipPercentageChoiceStepParametersBuilder {
        // The given builder is built right away, so later changes to it do not reach this builder.
        this.customTippingParameters = builder.build()
        return this
    }

    @Deprecated(
        message = "This method will be removed by the end of 2021.",
        replaceWith = ReplaceWith("custom(CustomTipParametersBuilder())"),
        level = DeprecationLevel.WARNING
    )
    fun custom(parameters: TippingParameters.BasicTippingParameters.Normal): AskForTipPercentageChoiceStepParametersBuilder {
        this.customTippingParameters = parameters
        return this
    }

    /**
     * All three values are set at once and passed to build() in the same order. Values set here go
     * through trimTailingZeros, while the defaults are stored exactly as written.
     */
    fun percentages(option1: BigDecimal, option2: BigDecimal, option3: BigDecimal): AskForTipPercentageChoiceStepParametersBuilder {
        this.percentage1 = option1.trimTailingZeros()
        this.percentage2 = option2.trimTailingZeros()
        this.percentage3 = option3.trimTailingZeros()
        return this
    }

    /**
     * This parameter indicates whether to show the total amount Confirmation Screen, or not.
     */
    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForTipPercentageChoiceStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }
}
