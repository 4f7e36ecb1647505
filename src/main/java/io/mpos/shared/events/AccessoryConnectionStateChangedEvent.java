/*
 * Immutable pair of accessory and new connection state; both fields are final and set once in the
 * constructor, with no null checks.
 */
package io.mpos.shared.events;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.shared.accessories.AbstractAccessory;

/**
 * Posted on the bus by an accessory whenever its connection state changes.
 */
public class AccessoryConnectionStateChangedEvent {

    private final AbstractAccessory abstractAccessory;
    private final AccessoryConnectionState connectionState;

    public AccessoryConnectionStateChangedEvent(AbstractAccessory abstractAccessory, AccessoryConnectionState connectionState) {
        this.abstractAccessory = abstractAccessory;
        this.connectionState = connectionState;
    }

    /**
     * Returns AbstractAccessory rather than Accessory, which the battery event here uses.
     */
    public AbstractAccessory getAbstractAccessory() {
        return abstractAccessory;
    }

    public AccessoryConnectionState getConnectionState() {
        return connectionState;
    }
}
