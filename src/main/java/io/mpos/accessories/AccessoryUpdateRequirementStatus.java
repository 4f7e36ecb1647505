package io.mpos.accessories;

/**
 * Whether an update of a component is there and required.
 */
public enum AccessoryUpdateRequirementStatus {
    NO_UPDATE_AVAILABLE,
    UPDATE_AVAILABLE_AND_REQUIRED,
    /**
     * An update exists, but the accessory can still be used without it for now.
     */
    UPDATE_AVAILABLE_BUT_IN_GRACE_PERIOD
}
