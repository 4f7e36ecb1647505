/*
 * Exposes a running barcode scan: its accessory, the scanned barcode, its state details and abort
 * control.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.barcode.BarcodeDetails;

/**
 * A running barcode scan process.
 */
public interface BarcodeScanProcess {

    Accessory getAccessory();

    BarcodeDetails getBarcodeDetails();

    BarcodeScanProcessDetails getDetails();

    boolean canBeAborted();

    boolean requestAbort();
}
