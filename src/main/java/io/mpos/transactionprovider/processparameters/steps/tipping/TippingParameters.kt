/*
 * Describes the ways a tip can be configured: a percentage range, a fixed percentage, basic
 * parameters in Normal and Total variants, or a choice of three percentages with custom-tip
 * settings. The sealed hierarchy fixes the set of cases. Each case validates itself in its init
 * block and throws MposRuntimeException with PARAMETER_INVALID, so an invalid instance cannot be
 * created, including through copy. Both basic variants and the custom part of PercentageChoice
 * share verifyProperties.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.ErrorType.PARAMETER_INVALID
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.transactions.Currency
import java.io.Serializable
import java.math.BigDecimal
import java.math.BigDecimal.ZERO

sealed class TippingParameters : Serializable {

    abstract val isShowTotalAmountConfirmationScreen: Boolean

    data class Percentage(
            val minPercentage: BigDecimal,
            val maxPercentage: BigDecimal,
            override val isShowTotalAmountConfirmationScreen: Boolean = false
    ) : TippingParameters() {

        /**
         * Zero is allowed for either bound, but the range must be non-empty: min 10 with max 10
         * throws, while min 0 with max 10 passes.
         */
        init {
            if (minPercentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "minPercentage should not be negative")
            }
            if (maxPercentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "maxPercentage should not be negative")
            }
            if (minPercentage >= maxPercentage) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "minPercentage should be less that maxPercentage")
            }
        }
    }

    data class Fixed(
            val fixedPercentage: BigDecimal
    ) : TippingParameters() {
        init {
            if (fixedPercentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "fixedPercentage should not be negative")
            }
        }

        /**
         * Always false for a fixed tip, because the constructor takes no value for it.
         */
        override val isShowTotalAmountConfirmationScreen: Boolean = false

        /**
         * Rounds through the TippingUtils overload that takes the currency. getTotalAmount returns
         * originalAmount plus this tip, so both results share the same rounding.
         */
        fun getTipAmount(originalAmount: BigDecimal, currency: Currency): BigDecimal {
            return TippingUtils.tipAmountForPercentage(originalAmount, fixedPercentage, currency)
        }

        fun getTotalAmount(originalAmount: BigDecimal, currency: Currency): BigDecimal {
            return originalAmount.add(getTipAmount(originalAmount, currency))
        }
    }

    sealed class BasicTippingParameters : TippingParameters() {

        /**
         * A null maxTip or suggestedTip means none is set. When set, the value may be an amount or
         * a percentage and must not be negative.
         */
        abstract val maxTip: AmountOrPercentage?
        abstract val suggestedTip: AmountOrPercentage?
        abstract val isShowAddTipConfirmationScreen: Boolean
        abstract val integerDigits: Int?
        abstract val fractionDigits: Int?

        data class Normal(
                override val maxTip: AmountOrPercentage? = null,
                override val suggestedTip: AmountOrPercentage? = null,
                override val isShowAddTipConfirmationScreen: Boolean = false,
                override val isShowTotalAmountConfirmationScreen: Boolean = false,
                override val integerDigits: Int? = null,
                override val fractionDigits: Int? = null
        ) : BasicTippingParameters() {

            init {
                verifyProperties(this)
            }
        }

        data class Total(
                override val maxTip: AmountOrPercentage? = null,
                override val suggestedTip: AmountOrPercentage? = null,
                override val isShowAddTipConfirmationScreen: Boolean = false,
                override val isShowTotalAmountConfirmationScreen: Boolean = false,
                val isZeroAmountDefaultsToTransactionAmount: Boolean = false,
                override val integerDigits: Int? = null,
                override val fractionDigits: Int? = null
        ) : BasicTippingParameters() {

            init {
                verifyProperties(this)
            }
        }
    }

    data class PercentageChoice(
            val percentage1: BigDecimal,
            val percentage2: BigDecimal,
            val percentage3: BigDecimal,
            private val customTippingParameters: BasicTippingParameters.Normal = BasicTippingParameters.Normal(),
            override val isShowTotalAmountConfirmationScreen: Boolean = false
    ) : TippingParameters() {

        /**
         * Declared before the init block so that it is already assigned when init reads it. The
         * copy replaces the custom parameters' own total-amount flag with this class's flag, so
         * the flag given to customTippingParameters is ignored.
         */
        val customParameters: BasicTippingParameters.Normal =
                customTippingParameters.copy(isShowTotalAmountConfirmationScreen = isShowTotalAmountConfirmationScreen)

        init {
            if (percentage1 < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage1 should not be negative")
            }
            if (percentage2 < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage2 should not be negative")
            }
            if (percentage3 < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage3 should not be negative")
            }
            // Only a percentage maxTip is compared with the three choices; an amount maxTip is not
            // checked against them here.
            customParameters.maxTip?.let { maxTip ->
                if (maxTip is AmountOrPercentage.Percentage) {
                    val maxTipPercentage: BigDecimal = maxTip.percentage
                    if (percentage1 > maxTipPercentage && percentage2 > maxTipPercentage && percentage3 > maxTipPercentage) {
                        throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage1, percentage2 and percentage3 must not exceed custom maxTipPercentage")
                    }
                }
            }

            verifyProperties(customParameters)
        }
    }
}

/**
 * Null passes and zero is allowed; only a value below zero throws, with the given name in the
 * message.
 */
private fun AmountOrPercentage?.requireGreaterEqualsZero(name: String) {
    when (this) {
        is AmountOrPercentage.Amount -> {
            if (amount < ZERO) throw MposRuntimeException(PARAMETER_INVALID, "$name should not be negative")
        }
        is AmountOrPercentage.Percentage -> {
            if (percentage < ZERO) throw MposRuntimeException(PARAMETER_INVALID, "$name should not be negative")
        }
        null -> Unit
    }
}

/**
 * Called from the init blocks of Normal and Total and from PercentageChoice, so every basic
 * parameter set goes through these checks at construction.
 */
internal fun verifyProperties(params: TippingParameters.BasicTippingParameters): Unit = with(params) {
    maxTip.requireGreaterEqualsZero("maxTip")
    suggestedTip.requireGreaterEqualsZero("suggestedTipAmount")

    // The let yields null when the count is absent, and null == true is false, so a missing count
    // passes. Zero integer digits throws, while zero fraction digits is accepted.
    if (integerDigits?.let { it <= 0 } == true) {
        throw MposRuntimeException(PARAMETER_INVALID, "integerDigits should be greater than zero")
    }
    if (fractionDigits?.let { it < 0 } == true) {
        throw MposRuntimeException(PARAMETER_INVALID, "fractionDigits should not be negative")
    }
}
