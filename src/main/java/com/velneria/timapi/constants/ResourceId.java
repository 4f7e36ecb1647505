package com.velneria.timapi.constants;

/**
 * Dialog screens the terminal can show in dialog mode.
 */
public enum ResourceId {
    /** Welcome screen asking for a card; the card's tracks are read. */
    WELCOME_CARD
}
