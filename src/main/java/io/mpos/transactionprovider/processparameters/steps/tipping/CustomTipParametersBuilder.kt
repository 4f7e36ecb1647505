/*
 * Builds the TippingParameters.BasicTippingParameters.Normal used for custom tip entry. It holds
 * an optional maximum tip and an optional suggested tip, each as either an amount or a percentage,
 * plus optional digit counts. Setters store values and return the builder. build checks that at
 * most one form of each tip is set, and the Normal constructor then rejects negative values and
 * bad digit counts.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import java.math.BigDecimal

class CustomTipParametersBuilder {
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
    var suggestedTipAmount: BigDecimal? = null
        private set

    @get:JvmSynthetic
    var suggestedTipPercentage: BigDecimal? = null
        private set

    /**
     * Hidden from Java like the getters. Passing null to a setter clears that value, so a caller
     * can switch from amount to percentage before build without an exception.
     */
    @JvmSynthetic
    fun build(): TippingParameters.BasicTippingParameters.Normal {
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
        // Both forms being set has already thrown, so at most one side of each elvis is non-null;
        // for example, suggestedTipPercentage 15 alone yields suggestedTip Percentage(15).
        return TippingParameters.BasicTippingParameters.Normal(
            maxTip = maxTipAmount?.let(AmountOrPercentage::Amount)
                ?: maxTipPercentage?.let(AmountOrPercentage::Percentage),
            suggestedTip = suggestedTipAmount?.let(AmountOrPercentage::Amount)
                ?: suggestedTipPercentage?.let(AmountOrPercentage::Percentage),
            integerDigits = integerDigits,
            fractionDigits = fractionDigits
        )
    }

    fun maxTipAmount(maxTipAmount: BigDecimal?) = apply {
        this.maxTipAmount = maxTipAmount
    }

    fun maxTipPercentage(maxTipPercentage: BigDecimal?) = apply {
        this.maxTipPercentage = maxTipPercentage
    }

    fun numberFormat(integerDigits: Int, fractionDigits: Int) = apply {
        this.integerDigits = integerDigits
        this.fractionDigits = fractionDigits
    }

    /**
     * Writes the same field as suggestedTipAmount.
     */
    @Deprecated("renamed to suggestedTipAmount", ReplaceWith("suggestedTipAmount(suggestedAmount)"))
    fun suggestedAmount(suggestedAmount: BigDecimal?) = apply {
        suggestedTipAmount = suggestedAmount
    }

    fun suggestedTipAmount(suggestedAmount: BigDecimal?) = apply {
        this.suggestedTipAmount = suggestedAmount
    }

    fun suggestedTipPercentage(suggestedPercentage: BigDecimal?) = apply {
        suggestedTipPercentage = suggestedPercentage
    }
}
