package io.mpos.accessories.components;

/**
 * The kinds of component an accessory can offer.
 */
public enum AccessoryComponentType {
    /**
     * getAccessoryComponent returns a single component per type, so an accessory exposes at most
     * one of each.
     */
    CARD,
    INTERACTION,
    PRINTER,
    BARCODE_SCANNER,
    TIPPING,
    MOTO
}
