/*
 * Pairs a merchant option type with its string value. Both are set once in the constructor and
 * only read afterwards; neither is checked for null.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.MerchantOptionType;

/**
 * A merchant option sent with a transaction.
 */
public class MerchantOption {

    private final MerchantOptionType type;
    private final String value;

    public MerchantOption(MerchantOptionType type, String value) {
        this.type = type;
        this.value = value;
    }

    public MerchantOptionType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
