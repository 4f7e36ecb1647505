package io.mpos.shared.transactions

import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.text.NumberFormat

/**
 * Extension function to create a [AmountFormatInfo] object from a given amount and the receiving
 * [CurrencyWrapper].
 *
 * @return AmountFormatInfo formatted based on the context objects.
 */
fun CurrencyWrapper.getFormatInfo(amount: BigDecimal): AmountFormatInfo {
    // getInstance throws for an isoCode that is not a valid ISO 4217 code.
    val jCurrency = java.util.Currency.getInstance(this.isoCode)
    val format = NumberFormat.getCurrencyInstance(this.locale)
    format.currency = jCurrency

    // A formatted zero is used only to see where the locale places the currency indicator, not for
    // display.
    val emptyString: String = format.format(0.0)
    val symbol: String = jCurrency.getSymbol(this.locale)
    // The amount text comes from formatAmount, not from this NumberFormat, so the two can differ
    // in digits or separators.
    val amountString: String = this.formatAmount(amount)
    val currencyFormatSide: CurrencyFormatSide

    // A formatted zero starting with the digit means the currency indicator follows the amount
    currencyFormatSide = if (emptyString.startsWith('0', false)) {
        CurrencyFormatSide.RIGHT
    } else {
        CurrencyFormatSide.LEFT
    }

    return AmountFormatInfo(amountString, symbol, currencyFormatSide)
}

/**
 * Extension function to create a [AmountFormatInfo] object from a given amount and a specified currency.
 *
 * @param currency  The currency for the formatting context.
 * @return AmountFormatInfo formatted based on the context objects.
 */
fun BigDecimal.getFormatInfo(currency: Currency): AmountFormatInfo {
    // A new wrapper is built on every call; nothing is cached here.
    val currencyWrapper = CurrencyWrapper(currency)
    return currencyWrapper.getFormatInfo(this)
}
