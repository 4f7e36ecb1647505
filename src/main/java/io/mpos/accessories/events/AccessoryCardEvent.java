package io.mpos.accessories.events;

/**
 * A card event reported by the accessory.
 */
public enum AccessoryCardEvent {
    UNKNOWN,
    INSERTED,
    REMOVED,
    /**
     * The card was swiped through the magnetic stripe reader.
     */
    SWIPED
}
