/*
 * Carries one key event from an accessory over the event bus, and on dispatch hands the accessory
 * and the key event to the listener's onAccessoryKeyEvent.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.provider.listener.AccessoryComponentListener;

/**
 * A key was pressed on an accessory.
 */
public class AccessoryKeyPressedBusEvent extends AccessoryComponentEvent {

    private final Accessory accessory;
    private final AccessoryKeyEvent keyEvent;

    public AccessoryKeyPressedBusEvent(Accessory accessory, AccessoryKeyEvent keyEvent) {
        this.accessory = accessory;
        this.keyEvent = keyEvent;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public AccessoryKeyEvent getKeyEvent() {
        return keyEvent;
    }

    @Override
    public void dispatch(AccessoryComponentListener listener) {
        // Both values are final and unchecked, so each listener receives the exact pair given to
        // the constructor, nulls included.
        listener.onAccessoryKeyEvent(accessory, keyEvent);
    }
}
