/*
 * Declares the accessory operations a provider exposes: connecting, disconnecting, updating and
 * listing connected accessories, plus a listener for connection state changes. The connect,
 * disconnect and update calls return an AccessoryProcess and report through the listener passed
 * in. The deprecated disconnect and isConnected take no accessory argument.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;

import java.util.List;

/**
 * Container for all things accessory related, such as connecting, disconnecting and updating accessories.
 */
public interface AccessoryModule {

    AccessoryProcess connectToAccessory(AccessoryParameters accessoryParameters, AccessoryConnectListener accessoryConnectListener);

    AccessoryProcess connectToAccessoryWithoutReconnection(AccessoryParameters accessoryParameters, AccessoryConnectListener accessoryConnectListener);

    AccessoryProcess disconnectFromAccessory(Accessory accessory, AccessoryDisconnectListener2 accessoryDisconnectListener);

    @Deprecated
    void disconnectFromAccessory(AccessoryDisconnectListener accessoryDisconnectListener);

    List<Accessory> getConnectedAccessories();

    @Deprecated
    boolean isConnected();

    void setConnectionStateChangeListener(AccessoryModuleConnectionStateChangeListener accessoryModuleConnectionStateChangeListener);

    AccessoryProcess updateAccessory(Accessory accessory, AccessoryUpdateListener accessoryUpdateListener);
}
