/*
 * Collects settings for a step where the shopper types a tip amount and turns them into
 * TippingParameters.BasicTippingParameters.Normal. The maximum and the suggested tip can each be
 * given either as an absolute amount or as a percentage. build() rejects both forms being set for
 * either one, then wraps whichever form was set in AmountOrPercentage. Deprecated aliases write
 * the same fields as their replacements, so the last call wins.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage

import java.math.BigDecimal

import kotlin.ReplaceWith

class AskForTipAmountStepParametersBuilder {
    /**
     * Stays null until numberFormat sets it, always together with integerDigits.
     */
    var fractionDigits: Int? = null
        private set
    var integerDigits: Int? = null
        private set
    var maxTipAmount: BigDecimal? = null
        private set
    var maxTipPercentage: BigDecimal? = null
        private set
    var showTotalAmountConfirmationScreen: Boolean = false
        private set
    var suggestedTipAmount: BigDecimal? = null
        private set
    var suggestedTipPercentage: BigDecimal? = null
        private set
    /**
     * Defaults to true, unlike the total amount screen flag, which defaults to false.
     */
    var showAddTipConfirmationScreen: Boolean = true
        private set

    fun build(): TippingProcessStepParameters {
        // The conflict is checked only in build, not in the setters. To switch forms, clear the
        // other one first, for example maxTipAmount(null) then maxTipPercentage(BigDecimal("5")).
        if (maxTipAmount != null && maxTipPercentage != null) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "only one of the two should be used, but not both: maxTipAmount, maxTipPercentage")
        }
        if (suggestedTipAmount != null && suggestedTipPercentage != null) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "only one of the two should be used, but not both: suggestedTipAmount, suggestedTipPercentage")
        }

        // After the checks above, at most one of the pair is non-null. The result is that value
        // wrapped as Amount or Percentage, or null when neither was set.
        val maxTipParam = maxTipAmount?.let { AmountOrPercentage.Amount(it) }
                ?: maxTipPercentage?.let { AmountOrPercentage.Percentage(it) }

        val suggestedTipParam = suggestedTipAmount?.let { AmountOrPercentage.Amount(it) }
                ?: suggestedTipPercentage?.let { AmountOrPercentage.Percentage(it) }

        return TippingProcessStepParameters(
                TippingParameters.BasicTippingParameters.Normal(
                        maxTipParam,
                        suggestedTipParam,
                        showAddTipConfirmationScreen,
                        showTotalAmountConfirmationScreen,
                        integerDigits,
                        fractionDigits
                )
        )
    }

    fun maxTipAmount(maxTipAmount: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.maxTipAmount = maxTipAmount
        return this
    }

    fun maxTipPercentage(maxTipPercentage: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.maxTipPercentage = maxTipPercentage
        return this
    }

    /**
     * There is no way to set only one of the two digit counts.
     */
    fun numberFormat(integerDigits: Int, fractionDigits: Int): AskForTipAmountStepParametersBuilder {
        this.integerDigits = integerDigits
        this.fractionDigits = fractionDigits
        return this
    }

    /**
     * This parameter indicates whether to show the Confirmation Screen where the shopper can add a Tip, or not.
     */
    fun showAddTipConfirmationScreen(showAddTipConfirmationScreen: Boolean): AskForTipAmountStepParametersBuilder {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen
        return this
    }

    /**
     * @deprecated Same as showAddTipConfirmationScreen.
     */
    @Deprecated("")
    fun showConfirmationScreen(showConfirmationScreen: Boolean): AskForTipAmountStepParametersBuilder {
        this.showAddTipConfirmationScreen = showConfirmationScreen
        return this
    }

    /**
     * This parameter indicates whether to show the total amount Confirmation Screen, or not.
     */
    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForTipAmountStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }

    /**
     * @deprecated Renamed to suggestedTipAmount
     */
    @Deprecated("Renamed to suggestedTipAmount", replaceWith = ReplaceWith("suggestedTipAmount(suggestedTipAmount)"))
    fun suggestedAmount(suggestedAmount: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.suggestedTipAmount = suggestedAmount
        return this
    }

    fun suggestedTipAmount(suggestedTipAmount: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.suggestedTipAmount = suggestedTipAmount
        return this
    }

    /**
     * Setting this as well as suggestedTipAmount makes build throw PARAMETER_INVALID.
     */
    fun suggestedTipPercentage(suggestedPercentage: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.suggestedTipPercentage = suggestedPercentage
        return this
    }
}
