package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Results of connecting to, cancelling the connection to and disconnecting from an accessory.
 */
public interface AccessoryConnectionStateListener extends MposListener {

    void onAccessoryConnectSuccess(Accessory accessory);

    /**
     * Connect failure gets only the error, unlike the other failure callbacks here. This call
     * alone does not say which accessory failed.
     */
    void onAccessoryConnectFailure(MposError error);

    void onAccessoryCancelConnectSuccess(Accessory accessory);

    void onAccessoryCancelConnectFailure(Accessory accessory, MposError error);

    void onAccessoryDisconnectSuccess(Accessory accessory);

    void onAccessoryDisconnectFailure(Accessory accessory, MposError error);
}
