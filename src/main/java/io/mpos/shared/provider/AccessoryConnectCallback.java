package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

/**
 * Outcome of connecting one accessory. The accessory's connection reports plain success or
 * failure; success is handed on with the accessory and its device information.
 */
public abstract class AccessoryConnectCallback implements SuccessFailureListener {

    /**
     * What the connected reader tells about itself.
     */
    public interface DeviceInformation {
        String getSerialNumber();
    }

    private final Accessory accessory;

    protected AccessoryConnectCallback(Accessory accessory) {
        this.accessory = accessory;
    }

    public abstract void failure(MposError error);

    public abstract void success(Accessory accessory, DeviceInformation deviceInformation);

    public abstract void paired(String bluetoothIdentifier);

    public abstract void pairingRequired(BlePair[] blePairs);

    public abstract void selectionRequired(BlePair... pairs);

    /**
     * Final so that subclasses receive only the typed callbacks.
     */
    @Override
    public final void onSuccess(Object result) {
        // The result is ignored and the accessory from the constructor is handed on. The serial
        // number is read only when getSerialNumber is called, and is null while the accessory has
        // no details.
        success(accessory, () -> accessory.getAccessoryDetails() != null ? accessory.getAccessoryDetails().getSerialNumber() : null);
    }

    @Override
    public final void onFailure(MposError mposError) {
        failure(mposError);
    }
}
