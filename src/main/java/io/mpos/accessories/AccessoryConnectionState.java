package io.mpos.accessories;

/**
 * Whether the accessory is connected, and if so whether it can be used.
 */
public enum AccessoryConnectionState {
    UNKNOWN,
    CONNECTED,
    /**
     * Connected, yet the accessory cannot be used at the moment.
     */
    CONNECTED_BUT_UNAVAILABLE,
    DISCONNECTED,
    /**
     * The link to the accessory is being set up (MiuraPaymentAccessory treats it like a lost link).
     */
    CONFIGURING_COMMUNICATION_LINK
}
