/*
 * Carries the figures of a currency conversion: the original amount and currency, the converted
 * amount and currency, the exchange rate, the margin, a hint text and a set of option flags. All
 * fields are final and set once, either through the full constructor or from a Transaction. In the
 * Transaction case the original amount and currency come from the transaction itself and every
 * other value comes from its DCC details.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.DccInformation;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccOptions;
import io.mpos.transactions.Transaction;

import java.math.BigDecimal;
import java.util.EnumSet;

public class DefaultDccInformation implements DccInformation {

    private final BigDecimal originalAmount;

    private final Currency originalCurrency;

    private final BigDecimal convertedAmount;

    private final Currency convertedCurrency;

    private final BigDecimal exchangeRate;

    private final BigDecimal margin;

    private final String conversionHint;

    private final EnumSet<DccOptions> options;

    public DefaultDccInformation(BigDecimal originalAmount, Currency originalCurrency,
            BigDecimal convertedAmount, Currency convertedCurrency, BigDecimal exchangeRate,
            BigDecimal margin, String conversionHint, EnumSet<DccOptions> options) {
        this.originalAmount = originalAmount;
        this.originalCurrency = originalCurrency;
        this.convertedAmount = convertedAmount;
        this.convertedCurrency = convertedCurrency;
        this.exchangeRate = exchangeRate;
        this.margin = margin;
        this.conversionHint = conversionHint;
        this.options = options;
    }

    /**
     * getDccDetails() must be non-null, since it is dereferenced six times. The margin is read
     * from the details' markup and the exchange rate from their rate.
     */
    public DefaultDccInformation(Transaction transaction) {
        this(transaction.getAmount(), transaction.getCurrency(),
                transaction.getDccDetails().getConvertedAmount(),
                transaction.getDccDetails().getConvertedCurrency(),
                transaction.getDccDetails().getRate(),
                transaction.getDccDetails().getMarkup(),
                transaction.getDccDetails().getConversionHint(),
                transaction.getDccDetails().getOptions());
    }

    public String getConversionHint() {
        return conversionHint;
    }

    public BigDecimal getConvertedAmount() {
        return convertedAmount;
    }

    public Currency getConvertedCurrency() {
        return convertedCurrency;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public BigDecimal getMargin() {
        return margin;
    }

    /**
     * Returns the same set the constructor received, not a copy, so any change a caller makes to
     * it is seen by this object and by whoever supplied the set.
     */
    public EnumSet<DccOptions> getOptions() {
        return options;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public Currency getOriginalCurrency() {
        return originalCurrency;
    }


}
