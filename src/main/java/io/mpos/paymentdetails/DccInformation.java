/*
 * Read-only view of a currency conversion: the original and converted amounts with their
 * currencies, the exchange rate, the margin, a hint text and the set of conversion options.
 */
package io.mpos.paymentdetails;

import io.mpos.transactions.Currency;
import io.mpos.transactions.DccOptions;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface DccInformation {
    BigDecimal getConvertedAmount();

    Currency getConvertedCurrency();

    BigDecimal getExchangeRate();

    String getConversionHint();

    BigDecimal getMargin();

    BigDecimal getOriginalAmount();

    Currency getOriginalCurrency();

    EnumSet<DccOptions> getOptions();
}
