/*
 * Payment-time requirements an accessory can declare, with NONE as the empty choice.
 */
package io.mpos.shared.accessories;

public enum PaymentAccessoryRequirement {
    NONE,
    AMOUNT_CONFIRMATION, 
    AUTHENTICATE_BEFORE_UPDATE, 
    MANUAL_NFC_ACTIVATION, 
    CONTACTLESS_ONLY_WORKAROUND, 
    NO_NFC_START_DISPLAY, 
    MOTO_ABORT_SKIPS_ENTRY
}
