package io.mpos.accessories.events;

/**
 * A key pressed on the accessory.
 */
public enum AccessoryKeyEvent {
    UNKNOWN,
    /**
     * NUMERIC covers any digit key; the event does not say which digit.
     */
    NUMERIC,
    OK,
    CANCEL,
    BACK
}
