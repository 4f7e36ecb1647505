package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.provider.listener.AccessoryComponentListener;

/**
 * Battery state or level of an accessory changed. Accessory component listeners have no battery
 * callback, so dispatching it reaches none of them.
 */
public class AccessoryBatteryStateChangedBusEvent extends AccessoryComponentEvent {

    private final Accessory accessory;
    private final AccessoryBatteryState batteryState;
    /**
     * A plain int whose scale is whatever the poster hands in; no range is checked here.
     */
    private final int batteryLevel;

    public AccessoryBatteryStateChangedBusEvent(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel) {
        this.accessory = accessory;
        this.batteryState = batteryState;
        this.batteryLevel = batteryLevel;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public AccessoryBatteryState getBatteryState() {
        return batteryState;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * A no-op, so the battery values reach subscribers only through the getters.
     */
    @Override
    public void dispatch(AccessoryComponentListener listener) {
    }
}
