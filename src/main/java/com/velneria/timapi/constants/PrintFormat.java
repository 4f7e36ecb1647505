package com.velneria.timapi.constants;

/**
 * Layout of the receipts the terminal formats for a recipient.
 */
public enum PrintFormat {
    /**
     * The only layout, so every recipient gets the same format.
     */
    NORMAL
}
