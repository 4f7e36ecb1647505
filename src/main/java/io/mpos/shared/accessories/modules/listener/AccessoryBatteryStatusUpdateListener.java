package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.accessories.AccessoryBatteryState;

/**
 * Subscription to the battery: success with the state and level at subscription, then an update per change.
 */
public interface AccessoryBatteryStatusUpdateListener {

    /**
     * success already carries the state and level at subscription, so no update is needed to show
     * the starting values.
     */
    void success(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel);

    void update(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel);

    void failure(Accessory accessory, MposError error);
}
