package io.mpos.accessories.components.barcode;

/**
 * Whether a scan ends after the first barcode or goes on.
 */
public enum BarcodeScanMode {
    SINGLE,
    /**
     * In CONTINUOUS mode StartScanListener.scan can be called more than once.
     */
    CONTINUOUS
}
