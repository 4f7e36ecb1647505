package io.mpos.accessories;

/**
 * The model of the accessory.
 */
public enum AccessoryType {
    /**
     * UNKNOWN is for a model that matches none of the listed values.
     */
    UNKNOWN,
    MOCK,
    MIURA_M007,
    MIURA_M010,
    MIURA_SHUTTLE
}
