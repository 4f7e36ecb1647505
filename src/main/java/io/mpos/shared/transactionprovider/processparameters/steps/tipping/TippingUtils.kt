/*
 * Computes a tip as a percentage of a transaction amount and truncates it to a given number of
 * fraction digits. The currency overload takes that digit count from CurrencyWrapper's exponent.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

object TippingUtils {

    fun tipAmountForPercentage(transactionAmount: BigDecimal, percentage: BigDecimal, fractionDigits: Int): BigDecimal {
        val percentageAsRatio = percentage.divide(BIG_DECIMAL_100)
        // RoundingMode.DOWN truncates toward zero. For example, 12.34 at 15% gives 1.8510, which
        // is cut to 1.85 for 2 digits.
        return transactionAmount
            .multiply(percentageAsRatio)
            .setScale(fractionDigits, RoundingMode.DOWN)
    }

    fun tipAmountForPercentage(
        transactionAmount: BigDecimal,
        percentage: BigDecimal,
        currency: Currency,
        locale: Locale = Locale.getDefault()
    ): BigDecimal {
        return tipAmountForPercentage(transactionAmount, percentage, CurrencyWrapper(currency, locale).exponent)
    }

    private val BIG_DECIMAL_100 = BigDecimal(100)
}
