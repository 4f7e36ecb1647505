/*
 * Resolves the maxTip and suggestedTip of BasicTippingParameters against a transaction amount. The
 * results are trimmed to the parameters' fractionDigits for display or for prefilled input.
 */
@file:JvmName("TippingUtilsKt")

package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.TransactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters.BasicTippingParameters
import java.math.BigDecimal
import java.math.RoundingMode

fun TippingParameters.BasicTippingParameters.getMaxTipAmount(transactionAmount: TransactionAmount): BigDecimal? =
        maxTip?.getAmount(transactionAmount)

fun TippingParameters.BasicTippingParameters.getMaxTipAmountForDisplay(transactionAmount: TransactionAmount): BigDecimal? =
        getMaxTipAmount(transactionAmount)?.limitScale(fractionDigits)

/**
 * Only ever lowers the scale, truncating toward zero. A null scale, or a value already within it,
 * is returned as is: 1.239 with 2 gives 1.23, and 1.2 with 2 stays 1.2.
 */
fun BigDecimal.limitScale(scale: Int?): BigDecimal =
        if (scale != null && this.scale() > scale) {
            this.setScale(scale, RoundingMode.DOWN)
        } else {
            this
        }

/**
 * For Total parameters the suggestion is added to the transaction amount, so the input shows the
 * tip plus the amount.
 */
fun TippingParameters.BasicTippingParameters.getDefaultInputAmount(transactionAmount: TransactionAmount): BigDecimal? =
        suggestedTip?.getAmount(transactionAmount)
                ?.let { amount -> when(this) {
                    is BasicTippingParameters.Normal -> amount
                    is BasicTippingParameters.Total -> amount.add(transactionAmount.amount)
                }}
                ?.limitScale(fractionDigits)

/**
 * The result can be negative: 100 strips to 1E+2, whose scale is -2.
 */
val BigDecimal.fractionDigits : Int
    get() = this.stripTrailingZeros().scale()
