/*
 * Kinds of interaction events an accessory reports, mostly stages of PIN entry.
 */
package io.mpos.shared.accessories.events;

public enum AccessoryInteractionUpdateEvent {
    UNKNOWN,
    APP_SELECTION_SCREEN,

    PIN_DIGITS_CHANGED,
    PIN_LAST_TRY,
    PIN_OK,
    PIN_INCORRECT,
    PIN_ENTRY_ERROR,
    PIN_ENTRY_COMPLETED
}
