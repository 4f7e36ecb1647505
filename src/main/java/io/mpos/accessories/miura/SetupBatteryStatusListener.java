/*
 * Fifth setup step: attaches to battery status, stores the first reported state and level on the
 * accessory, then attaches card status updates. Later updates keep those fields current and are
 * posted on the event bus; failures go to the shared setup listener.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;

final class SetupBatteryStatusListener implements AccessoryBatteryStatusUpdateListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    SetupBatteryStatusListener(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        this.listener.onFailure(mposError);
    }

    @Override
    public void success(Accessory accessory, AccessoryBatteryState accessoryBatteryState, int batteryLevel) {
        // Stored before moving on, so once the whole chain succeeds the battery fields already
        // hold the first reading.
        this.accessory.mAccessoryBatteryState = accessoryBatteryState;
        this.accessory.mBatteryLevel = batteryLevel;
        this.accessory.statusModule.attachToCardStatusUpdates(new SetupCardStatusListener(this.accessory, this.listener));
    }

    @Override
    public void update(Accessory accessory, AccessoryBatteryState accessoryBatteryState, int batteryLevel) {
        this.accessory.mAccessoryBatteryState = accessoryBatteryState;
        this.accessory.mBatteryLevel = batteryLevel;
        BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(accessory, accessoryBatteryState, batteryLevel));
    }
}
