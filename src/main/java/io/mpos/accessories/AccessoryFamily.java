package io.mpos.accessories;

/**
 * The kind of accessory; AccessoryParameters and the accessory factory choose the driver by it.
 */
public enum AccessoryFamily {
    UNKNOWN,
    /**
     * The family that MockBuilder's parameters get, with no real device behind it.
     */
    MOCK,
    MIURA_MPI,
    VERIFONE_VIPA,
    PAX,
    BBPOS_CHIPPER,
    BBPOS_WISEPAD,
    SEWOO
}
