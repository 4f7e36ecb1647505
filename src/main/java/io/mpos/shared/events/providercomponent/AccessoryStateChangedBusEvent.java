/*
 * Carries an accessory's new state over the event bus and, on dispatch, reports the accessory and
 * that state to a ProviderComponentListener's onAccessoryStateChange.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.provider.listener.ProviderComponentListener;

/**
 * The state of an accessory changed (idle, busy, ...).
 */
public class AccessoryStateChangedBusEvent extends ProviderComponentEvent {

    private final Accessory accessory;
    private final AccessoryState accessoryState;

    public AccessoryStateChangedBusEvent(Accessory accessory, AccessoryState accessoryState) {
        this.accessory = accessory;
        this.accessoryState = accessoryState;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public AccessoryState getAccessoryState() {
        return accessoryState;
    }

    @Override
    public void dispatch(ProviderComponentListener listener) {
        // The state sent is the one captured at construction, not one read from the accessory at
        // dispatch time.
        listener.onAccessoryStateChange(accessory, accessoryState);
    }
}
