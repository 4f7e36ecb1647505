/*
 * Collects the settings for a tipping step that asks for the total amount and turns them into a
 * TippingProcessStepParameters wrapping TippingParameters.BasicTippingParameters.Total. Each
 * fluent setter stores one value and returns the same builder, so calls can be chained in any
 * order, and nothing is checked until build. build rejects having both an amount and a percentage
 * for the maximum tip or for the suggested tip. The Total constructor then checks signs and digit
 * counts. The getters are hidden from Java, so Java callers see only the setters.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import java.math.BigDecimal

class AskForTotalAmountStepParametersBuilder {
    /**
     * Null means no maximum amount is set; build prefers this over maxTipPercentage when forming
     * maxTip.
     */
    @get:JvmSynthetic
    var maxTipAmount: BigDecimal? = null
        private set

    @get:JvmSynthetic
    var maxTipPercentage: BigDecimal? = null
        private set

    @get:JvmSynthetic
    var fractionDigits: Int? = null
        private set

    @get:JvmSynthetic
    var integerDigits: Int? = null
        private set

    @get:JvmSynthetic
    var showTotalAmountConfirmationScreen = false
        private set

    @get:JvmSynthetic
    var suggestedTipAmount: BigDecimal? = null
        private set

    @get:JvmSynthetic
    var suggestedTipPercentage: BigDecimal? = null
        private set

    @get:JvmSynthetic
    var zeroAmountDefaultsToTransactionAmount = false
        private set

    /**
     * Defaults to true here while Total's own default is false, so a built step shows the add-tip
     * screen unless this is switched off.
     */
    @get:JvmSynthetic
    var showAddTipConfirmationScreen = true
        private set

    @JvmSynthetic
    fun build(): TippingProcessStepParameters {
        // An amount and a percentage are mutually exclusive
        if (maxTipAmount != null && maxTipPercentage != null) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "only one of the two should be used, but not both: maxTipAmount, maxTipPercentage"
            )
        }
        if (suggestedTipAmount != null && suggestedTipPercentage != null) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "only one of the two should be used, but not both: suggestedTipAmount, suggestedTipPercentage"
            )
        }
        // Each elvis chain keeps whichever form is set: with maxTipAmount 5 and maxTipPercentage
        // null, maxTip becomes Amount(5), and with both null it is null. A negative value or
        // integerDigits of zero makes the Total constructor throw PARAMETER_INVALID at this point.
        return TippingProcessStepParameters(
            parameters = TippingParameters.BasicTippingParameters.Total(
                maxTip = maxTipAmount?.let(AmountOrPercentage::Amount)
                    ?: maxTipPercentage?.let(AmountOrPercentage::Percentage),
                suggestedTip = suggestedTipAmount?.let(AmountOrPercentage::Amount)
                    ?: suggestedTipPercentage?.let(AmountOrPercentage::Percentage),
                isShowAddTipConfirmationScreen = showAddTipConfirmationScreen,
                isShowTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen,
                isZeroAmountDefaultsToTransactionAmount = zeroAmountDefaultsToTransactionAmount,
                integerDigits = integerDigits,
                fractionDigits = fractionDigits
            )
        )
    }

    fun maxTipAmount(maxTipAmount: BigDecimal?) = apply {
        this.maxTipAmount = maxTipAmount
    }

    fun maxTipPercentage(maxTipPercentage: BigDecimal?) = apply {
        this.maxTipPercentage = maxTipPercentage
    }

    /**
     * Sets both digit counts together. integerDigits must end up above zero and fractionDigits at
     * least zero, but that is checked only when build runs.
     */
    fun numberFormat(integerDigits: Int, fractionDigits: Int) = apply {
        this.integerDigits = integerDigits
        this.fractionDigits = fractionDigits
    }

    fun showAddTipConfirmationScreen(showAddTipConfirmationScreen: Boolean) = apply {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen
    }

    /**
     * Writes the same field as showAddTipConfirmationScreen, so whichever of the two is called
     * later wins.
     */
    @Deprecated("")
    fun showConfirmationScreen(showConfirmationScreen: Boolean) = apply {
        showAddTipConfirmationScreen = showConfirmationScreen
    }

    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean) = apply {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
    }

    @Deprecated("Please use suggestedTipAmount and provide tip amount.", ReplaceWith("suggestedTipAmount(suggestedTipAmount)"))
    fun suggestedAmount(suggestedAmount: BigDecimal?) = apply {
        suggestedTipAmount = suggestedAmount
    }

    fun suggestedTipAmount(suggestedTipAmount: BigDecimal?) = apply {
        this.suggestedTipAmount = suggestedTipAmount
    }

    fun suggestedTipPercentage(suggestedPercentage: BigDecimal?) = apply {
        suggestedTipPercentage = suggestedPercentage
    }

    fun zeroAmountDefaultsToTransactionAmount(zeroAmountDefaultsToTransactionAmount: Boolean) = apply {
        this.zeroAmountDefaultsToTransactionAmount = zeroAmountDefaultsToTransactionAmount
    }
}
