package io.mpos.transactionprovider;

/**
 * The detailed state of a barcode scan process.
 */
public enum BarcodeScanStateDetails {
    /**
     * BarcodeScanState.fromDetails maps each of these constants; a new one needs a case there.
     */
    INITIALIZED,
    CONNECTING_TO_ACCESSORY,
    CONNECTING_TO_ACCESSORY_WAITING_FOR_READER,
    WAITING_FOR_SCAN,
    COMPLETED,
    ABORTED,
    FAILED
}
