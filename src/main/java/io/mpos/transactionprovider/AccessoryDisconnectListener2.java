package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;

/**
 * State changes and the end of disconnecting from an accessory.
 */
public interface AccessoryDisconnectListener2 {

    /**
     * This may be called several times while disconnecting; onCompleted ends the process.
     */
    void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails processDetails);

    void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails processDetails);
}
