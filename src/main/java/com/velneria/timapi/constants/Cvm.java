package com.velneria.timapi.constants;

/**
 * Cardholder verification method used for a transaction.
 */
public enum Cvm {
    /**
     * Declaration order sets ordinal(); inserting a constant shifts the later ones.
     */
    NO_CVM,
    PIN,
    SIGNATURE,
    PIN_SIGNATURE,
    ON_DEVICE
}
