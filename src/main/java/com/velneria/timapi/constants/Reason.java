package com.velneria.timapi.constants;

/**
 * Why a dialog shown on the terminal ended.
 */
public enum Reason {
    /** A card was read; the response carries its track data. */
    CARD_READ,
    /** The cardholder pressed the stop key. */
    STOP,
    /** Nothing happened within the dialog time. */
    TIMEOUT
}
