package io.mpos.accessories;

/**
 * How full the accessory's battery is, or whether it charges.
 */
public enum AccessoryBatteryState {
    UNKNOWN,
    CRITICAL,
    FULL,
    CHARGING,
    /**
     * These values only describe the battery's state; the level itself comes from
     * Accessory.getBatteryLevel.
     */
    UNPLUGGED
}
