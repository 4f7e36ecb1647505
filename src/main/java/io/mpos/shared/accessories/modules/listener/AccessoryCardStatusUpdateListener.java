package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.accessories.events.AccessoryCardEvent;

/**
 * Subscription to the card slot and reader: success with the card state at subscription, then an update per card event.
 */
public interface AccessoryCardStatusUpdateListener {

    /**
     * The first card event arrives with success, so a handler has to treat success and update
     * alike.
     */
    void success(Accessory accessory, AccessoryCardEvent cardEvent);

    void update(Accessory accessory, AccessoryCardEvent cardEvent);

    void failure(Accessory accessory, MposError error);
}
