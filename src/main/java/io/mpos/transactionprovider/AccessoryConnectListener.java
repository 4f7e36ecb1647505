package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;

/**
 * State changes and the end of connecting to an accessory.
 */
public interface AccessoryConnectListener {

    /**
     * This may be called several times while connecting; onCompleted ends the process.
     */
    void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails processDetails);

    void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails processDetails);
}
