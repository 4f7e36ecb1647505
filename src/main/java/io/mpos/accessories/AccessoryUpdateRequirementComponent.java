package io.mpos.accessories;

/**
 * The part of an accessory that an update requirement is about.
 */
public enum AccessoryUpdateRequirementComponent {
    /**
     * Several components can need an update at once, so they are reported as an EnumSet.
     */
    SOFTWARE,
    FIRMWARE,
    CONFIGURATION,
    SECURITY
}
