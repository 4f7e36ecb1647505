package io.mpos.accessories.components.printer;

/**
 * The state of an accessory's printer.
 */
public enum PrinterAccessoryComponentState {
    /**
     * The only printer state there is.
     */
    NORMAL
}
