/*
 * Fourth step of the device setup chain: once accessory status updates are attached, it attaches
 * battery status updates, and any failure goes to the shared setup listener. State changes
 * reported afterwards are posted on the event bus.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;

final class SetupAccessoryStatusListener implements AccessoryStatusUpdateListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    SetupAccessoryStatusListener(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        this.listener.onFailure(mposError);
    }

    @Override
    public void success(Accessory accessory) {
        this.accessory.statusModule.attachToBatteryStatusUpdates(new SetupBatteryStatusListener(this.accessory, this.listener));
    }

    @Override
    public void update(Accessory accessory, AccessoryState accessoryState) {
        // Posts every state change, both during setup and after it.
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(accessory, accessoryState));
    }
}
