package io.mpos.transactionprovider;

/**
 * State changes and the end of a barcode scan process.
 */
public interface BarcodeScanProcessListener {

    /**
     * This may be called several times during a scan; onCompleted ends it.
     */
    void onStatusChanged(BarcodeScanProcess barcodeScanProcess, BarcodeScanProcessDetails details);

    void onCompleted(BarcodeScanProcess barcodeScanProcess, BarcodeScanProcessDetails details);
}
