package io.mpos.accessories.components.barcode;

/**
 * What starts a scan on the scanner.
 */
public enum BarcodeScanTriggerType {
    /**
     * The only trigger: a scan starts when the scanner's button is pressed.
     */
    BUTTON_PRESSED
}
