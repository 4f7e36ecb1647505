package com.velneria.timapi.constants;

/**
 * Currencies the terminal accepts, with the number of minor-unit digits of each.
 */
public enum Currency {
    /**
     * Exponent 2: 1050 minor units mean 10.50 CHF.
     */
    CHF(2),
    DKK(2),
    EUR(2);

    private final int exponent;

    Currency(int exponent) {
        this.exponent = exponent;
    }

    /** Number of minor-unit digits, 2 for cents. */
    public int getExponent() {
        return exponent;
    }
}
