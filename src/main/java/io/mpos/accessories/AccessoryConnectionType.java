package io.mpos.accessories;

/**
 * How the app reaches the accessory.
 */
public enum AccessoryConnectionType {
    /**
     * UNKNOWN is the value when the connection type cannot be told.
     */
    UNKNOWN,
    EXTERNAL_ACCESSORY,
    TCP,
    SERIAL_PORT,
    INTEGRATED
}
