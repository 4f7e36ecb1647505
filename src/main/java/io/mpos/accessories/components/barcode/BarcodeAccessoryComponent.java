package io.mpos.accessories.components.barcode;

import io.mpos.accessories.components.AccessoryComponent;

/**
 * The barcode scanner of an accessory.
 */
public interface BarcodeAccessoryComponent extends AccessoryComponent {

    /**
     * Readiness, results, failure and abort all arrive through the listener, not as a return
     * value.
     */
    void startScanner(StartScanParameters parameters, StartScanListener listener);
}
