package com.velneria.timapi.constants;

/**
 * Receiver of a receipt.
 */
public enum Recipient {
    /**
     * Each receipt goes to exactly one of these two.
     */
    MERCHANT,
    CARDHOLDER
}
