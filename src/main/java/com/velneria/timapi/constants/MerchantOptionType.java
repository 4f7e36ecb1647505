package com.velneria.timapi.constants;

/**
 * Kind of a merchant option sent with a transaction.
 */
public enum MerchantOptionType {
    /** Free text of the merchant (e.g. his reference) stored with the transaction. */
    ADDITIONAL_MERCHANT_DATA
}
