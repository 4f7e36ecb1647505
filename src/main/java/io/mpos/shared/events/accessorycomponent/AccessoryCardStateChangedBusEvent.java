/*
 * Carries one card event from an accessory over the event bus and replays it to an
 * AccessoryComponentListener when dispatched.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.provider.listener.AccessoryComponentListener;

/**
 * A card was inserted into, removed from or swiped through an accessory.
 */
public class AccessoryCardStateChangedBusEvent extends AccessoryComponentEvent {

    private final Accessory accessory;
    private final AccessoryCardEvent cardEvent;

    public AccessoryCardStateChangedBusEvent(Accessory accessory, AccessoryCardEvent cardEvent) {
        this.accessory = accessory;
        this.cardEvent = cardEvent;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public AccessoryCardEvent getCardEvent() {
        return cardEvent;
    }

    @Override
    public void dispatch(AccessoryComponentListener listener) {
        // Passes both final fields exactly as given at construction, so a null accessory or event
        // reaches the listener unchecked.
        listener.onAccessoryCardEvent(accessory, cardEvent);
    }
}
