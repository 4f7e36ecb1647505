package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;

/**
 * Told when the connection state of an accessory of the accessory module changes.
 */
public interface AccessoryModuleConnectionStateChangeListener {

    /**
     * The accessory passed in is the one whose connection state changed.
     */
    void onAccessoryConnectionStateChanged(Accessory accessory);
}
