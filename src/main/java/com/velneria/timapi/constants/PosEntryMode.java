/*
 * Ways the card data may have been read, as a terminal reports them, from manual entry to
 * contactless and e-commerce.
 */
package com.velneria.timapi.constants;

/**
 * How the card data was read.
 */
public enum PosEntryMode {
    UNSPECIFIED,
    MANUAL,
    MAG_STRIPE,
    MAG_STRIPE_INCOMPLETE,
    MAG_STRIPE_FALLBACK,
    MAG_STRIPE_FALLBACK_AGAIN,
    MAG_STRIPE_FALLBACK_ICC_FAIL,
    ICC,
    CTLESS_ICC,
    CTLESS_MAG_STRIGE,
    BAR_CODE,
    OCR,
    ECOMMERCE,
    EMERGENCY_DATA_ENTRY
}
