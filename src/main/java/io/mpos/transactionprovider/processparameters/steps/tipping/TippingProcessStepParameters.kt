/*
 * Wraps one TippingParameters value as the tipping step of a process and exposes its settings
 * through flat getters. Each getter branches on the concrete TippingParameters subtype, and
 * settings that a subtype does not carry come back as null or false. The suggested and maximum tip
 * are AmountOrPercentage values, so each is split across a percentage getter and an amount getter:
 * a Percentage fills the first and an Amount fills the second. The nested Builder holds no state
 * and only hands out a new builder for the chosen tip mode.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParametersType
import java.math.BigDecimal

class TippingProcessStepParameters(
        val parameters: TippingParameters
) : ProcessStepParameters {

    override fun getType() = ProcessStepParametersType.TIPPING

    /**
     * The when has no else branch, so it compiles only while it covers every TippingParameters
     * subtype, and a new subtype must be mapped here. Normal and Total are both
     * BasicTippingParameters but map to different tip types.
     */
    val tipType: TipType
        get() = when (parameters) {
            is TippingParameters.BasicTippingParameters.Normal -> TipType.NORMAL
            is TippingParameters.BasicTippingParameters.Total -> TipType.TOTAL
            is TippingParameters.Percentage -> TipType.PERCENTAGE
            is TippingParameters.PercentageChoice -> TipType.PERCENTAGE_CHOICE
            is TippingParameters.Fixed -> TipType.FIXED_PERCENTAGE
        }

    /**
     * True only for the Total subtype.
     */
    @Deprecated("use getTipType instead", ReplaceWith("getTipType() == TipType.TOTAL"))
    val isAskForTotalAmount: Boolean
        get() = tipType === TipType.TOTAL

    /**
     * Only BasicTippingParameters (Normal or Total) carry a suggested tip. The result is null when
     * that suggestion is an Amount, is missing, or the parameters are of another subtype.
     */
    fun getSuggestedTipPercentage(): BigDecimal? {
        return if (parameters is TippingParameters.BasicTippingParameters) {
            (parameters.suggestedTip as? AmountOrPercentage.Percentage)?.percentage
        } else null
    }

    fun getSuggestedAmount(): BigDecimal? {
        return if (parameters is TippingParameters.BasicTippingParameters) {
            (parameters.suggestedTip as? AmountOrPercentage.Amount)?.amount
        } else null
    }

    /**
     * Input digit limits exist only on the basic subtypes, so this and getFractionDigits return
     * null for the percentage-based modes.
     */
    fun getIntegerDigits(): Int? {
        return if (parameters is TippingParameters.BasicTippingParameters) {
            parameters.integerDigits
        } else null
    }

    fun getFractionDigits(): Int? {
        return if (parameters is TippingParameters.BasicTippingParameters) {
            parameters.fractionDigits
        } else null
    }

    /**
     * Percentage and Fixed never have a maximum here, while PercentageChoice reads its maximum
     * from customParameters. For example, a PercentageChoice whose custom maxTip is an Amount
     * gives null here and gives that amount from getMaxTipAmount.
     */
    fun getMaxTipPercentage(): BigDecimal? {
        return when (parameters) {
            is TippingParameters.BasicTippingParameters -> {
                // The elvis return exits the whole function when no maximum is set.
                val maxTip = parameters.maxTip?: return null
                if (maxTip is AmountOrPercentage.Percentage) {
                    return maxTip.percentage
                }
                return null
            }
            is TippingParameters.Percentage -> return null
            is TippingParameters.Fixed -> return null
            is TippingParameters.PercentageChoice -> {
                val maxTip = parameters.customParameters.maxTip  ?: return null
                if (maxTip is AmountOrPercentage.Percentage) {
                    return maxTip.percentage
                }
                return null
            }
        }
    }

    fun getMaxTipAmount(): BigDecimal? {
        return when (parameters) {
            is TippingParameters.BasicTippingParameters -> {
                val maxTip = parameters.maxTip?: return null
                if (maxTip is AmountOrPercentage.Amount) {
                    return maxTip.amount
                }
                return null
            }
            is TippingParameters.Percentage -> return null
            is TippingParameters.PercentageChoice -> {
                val maxTip = parameters.customParameters.maxTip?: return null
                if (maxTip is AmountOrPercentage.Amount) {
                    return maxTip.amount
                }
                return null
            }
            is TippingParameters.Fixed -> return null
        }
    }

    /**
     * Only the Total subtype carries this flag, so a Normal basic configuration also yields false.
     */
    fun isZeroAmountDefaultsToTransactionAmount(): Boolean {
        return if (parameters is TippingParameters.BasicTippingParameters.Total) {
            parameters.isZeroAmountDefaultsToTransactionAmount
        } else false
    }

    /**
     * Keeps the old name working and reports the add-tip confirmation flag, not the total-amount
     * one.
     */
    @Deprecated("")
    fun isShowConfirmationScreen(): Boolean {
        return isShowAddTipConfirmationScreen()
    }

    fun isShowTotalAmountConfirmationScreen(): Boolean {
        return if (parameters is TippingParameters.BasicTippingParameters) {
            parameters.isShowTotalAmountConfirmationScreen
        } else false
    }

    fun isShowAddTipConfirmationScreen(): Boolean {
        return if (parameters is TippingParameters.BasicTippingParameters) {
            parameters.isShowAddTipConfirmationScreen
        } else false
    }

    /**
     * Each call returns a fresh builder, so calls on the same Builder do not share settings.
     */
    class Builder {

        fun askForTipAmount(): AskForTipAmountStepParametersBuilder {
            return AskForTipAmountStepParametersBuilder()
        }

        fun askForTotalAmount(): AskForTotalAmountStepParametersBuilder {
            return AskForTotalAmountStepParametersBuilder()
        }

        fun askForFixedPercentageAmount(): AskForFixedPercentageStepParametersBuilder {
            return AskForFixedPercentageStepParametersBuilder()
        }

        fun askForPercentageAmount(): AskForPercentageAmountStepParametersBuilder {
            return AskForPercentageAmountStepParametersBuilder()
        }

        fun askForPercentageChoice(): AskForTipPercentageChoiceStepParametersBuilder {
            return AskForTipPercentageChoiceStepParametersBuilder()
        }
    }
}
