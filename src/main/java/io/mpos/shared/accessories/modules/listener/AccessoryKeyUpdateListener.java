package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.accessories.events.AccessoryKeyEvent;

/**
 * Subscription to key presses: success once subscribed, then an update per key.
 */
public interface AccessoryKeyUpdateListener {

    /**
     * success carries no key event; key presses come only through update.
     */
    void success(Accessory accessory);

    void update(Accessory accessory, AccessoryKeyEvent keyEvent);

    void failure(Accessory accessory, MposError error);
}
