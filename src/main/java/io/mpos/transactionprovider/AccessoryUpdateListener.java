package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;

/**
 * State changes and the end of updating an accessory.
 */
public interface AccessoryUpdateListener {

    /**
     * This may be called several times while updating; onCompleted ends the process.
     */
    void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails processDetails);

    void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails processDetails);
}
