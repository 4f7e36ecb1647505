package io.mpos.accessories;

/**
 * What the connected accessory is busy with.
 */
public enum AccessoryState {
    UNKNOWN,
    /**
     * No authentication and no update is running on the accessory.
     */
    IDLE,
    AUTHENTICATING,
    UPDATING
}
