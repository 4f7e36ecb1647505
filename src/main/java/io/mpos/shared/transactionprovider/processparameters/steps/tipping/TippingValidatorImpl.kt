/*
 * Validates a tip in two stages. First comes a rule picked by the parameter type: the max tip for
 * Normal, non-negative and max for Total, percentage bounds for Percentage, and the custom
 * parameters for PercentageChoice. Then come generic checks that the tip is not negative and has
 * no more fraction digits than the currency's exponent. An error from the first stage is returned
 * unchanged; otherwise the generic checks decide.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.CommonResult
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.transactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters.BasicTippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal

object TippingValidatorImpl: TippingValidator {
    override fun validate(tip: BigDecimal, parameters: TippingParameters, transactionParameters: TransactionParameters): CommonResult<Unit, TippingValidationError> {
        val fractionDigits = CurrencyWrapper(transactionParameters.currency).exponent

        // Other TippingParameters subtypes yield null here, so only the generic checks apply to
        // them.
        val result: CommonResult<Unit, TippingValidationError>? = when(parameters) {
            is BasicTippingParameters.Normal -> validate(parameters, transactionParameters, tip)
            is BasicTippingParameters.Total -> validate(parameters, transactionParameters, tip)
            is TippingParameters.Percentage -> validate(parameters, transactionParameters, tip)
            is TippingParameters.PercentageChoice -> validate(parameters.customParameters, transactionParameters, tip)
            else -> null
        }

        // Order matters: a type-specific error wins, so a negative tip under Total reports
        // BELOW_MIN_TIP, not TIP_IS_NEGATIVE. Scale is compared as written, so 1.50 passes a
        // 2-digit currency but 1.500 fails, though the two are equal in value.
        return result?.takeIf { it is CommonResult.Error } ?: if (tip < BigDecimal.ZERO) {
            CommonResult.Error(TippingValidationError.TIP_IS_NEGATIVE)
        } else if (tip.scale() > fractionDigits) {
            CommonResult.Error(TippingValidationError.TIP_SCALE_EXCEEDS_CURRENCY_SCALE)
        } else {
            CommonResult.Success(Unit)
        }
    }

    private fun validate(normal: BasicTippingParameters.Normal, transactionParameters: TransactionParameters, tip: BigDecimal) : CommonResult<Unit, TippingValidationError> {
        val maxTipAmount = normal.getMaxTipAmount(transactionParameters.transactionAmount)
        // A null max tip means no upper limit. The comparison uses compareTo, so scale does not
        // affect it.
        return if (maxTipAmount != null && tip > maxTipAmount) {
            CommonResult.Error(TippingValidationError.MAX_TIP_EXCEEDED)
        } else {
            CommonResult.Success(Unit)
        }
    }

    private fun validate(total: BasicTippingParameters.Total, transactionParameters: TransactionParameters, tip: BigDecimal) : CommonResult<Unit, TippingValidationError> {
        val maxTipAmount = total.getMaxTipAmount(transactionParameters.transactionAmount)
        return if (tip < BigDecimal.ZERO) {
            CommonResult.Error(TippingValidationError.BELOW_MIN_TIP)
        } else if (maxTipAmount != null && tip > maxTipAmount) {
            CommonResult.Error(TippingValidationError.MAX_TIP_EXCEEDED)
        } else {
            CommonResult.Success(Unit)
        }
    }

    private fun validate(percentage: TippingParameters.Percentage, transactionParameters: TransactionParameters, tip: BigDecimal) : CommonResult<Unit, TippingValidationError> {
        val amount = transactionParameters.amount
        // Bounds are not rounded: an amount of 10.00 with minPercentage 10 gives 1.000. Both
        // bounds are inclusive.
        val minAmount = amount.multiply(percentage.minPercentage.divide(BigDecimal(100)))
        val maxAmount = amount.multiply(percentage.maxPercentage.divide(BigDecimal(100)))

        return if (tip < minAmount) {
            CommonResult.Error(TippingValidationError.BELOW_MIN_TIP)
        } else if (tip > maxAmount) {
            CommonResult.Error(TippingValidationError.MAX_TIP_EXCEEDED)
        } else {
            CommonResult.Success(Unit)
        }
    }
}
