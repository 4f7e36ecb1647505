package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType.PARAMETER_INVALID
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import java.math.BigDecimal.ZERO

/**
 * A null value counts as valid; only a negative amount or percentage is rejected.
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
 * Throws PARAMETER_INVALID on the first rule broken. Unset (null) fields are skipped.
 */
internal fun TippingParameters.BasicTippingParameters.verifyProperties() {
    maxTip.requireGreaterEqualsZero("maxTip")
    suggestedTip.requireGreaterEqualsZero("suggestedTipAmount")

    // integerDigits must be at least 1 when set, while fractionDigits may be 0, as for a currency
    // with no minor unit.
    if (integerDigits?.let { it <= 0 } == true) {
        throw MposRuntimeException(PARAMETER_INVALID, "integerDigits should be greater than zero")
    }
    if (fractionDigits?.let { it < 0 } == true) {
        throw MposRuntimeException(PARAMETER_INVALID, "fractionDigits should not be negative")
    }
}
