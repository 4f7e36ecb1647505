package io.mpos.accessories.components.barcode;

import io.mpos.errors.MposError;

/**
 * Events of a barcode scanner after startScanner: ready to scan, a scanned barcode (several in
 * continuous mode), a failure, or the end of scanning by an abort.
 */
public interface StartScanListener {

    void ready();

    void scan(BarcodeDetails details);

    void failure(MposError error);

    /**
     * Ends scanning after an abort; a failure comes through failure instead.
     */
    void aborted();
}
