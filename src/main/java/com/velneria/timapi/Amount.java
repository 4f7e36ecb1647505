package com.velneria.timapi;

import com.velneria.timapi.constants.Currency;

/**
 * An amount of money, held in minor units (cents).
 */
public class Amount {

    /**
     * Held in minor units, so no double rounding builds up between uses.
     */
    private final long amount;
    private final Currency currency;

    /** @param amount the value in minor units, e.g. 1250 for 12.50 */
    public Amount(long amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
    }

    /** @param amount the value in major units, e.g. 12.5 for 12.50; rounded to minor units */
    public Amount(double amount, Currency currency) {
        // 12.5 with exponent 2 gives 12.5 × 100 = 1250. Rounding also absorbs binary error: 0.29 ×
        // 100 = 28.999999999999996 becomes 29.
        this(Math.round(amount * Math.pow(10, currency.getExponent())), currency);
    }

    /** The value in minor units. */
    public long getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return amount + " " + currency;
    }
}
