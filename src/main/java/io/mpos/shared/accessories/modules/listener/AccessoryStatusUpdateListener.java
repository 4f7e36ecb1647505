package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.accessories.AccessoryState;

/**
 * Subscription to the accessory state: success once subscribed, then an update per change.
 */
public interface AccessoryStatusUpdateListener {

    /**
     * Unlike the battery and card listeners, success carries no initial state, so the first state
     * comes with update.
     */
    void success(Accessory accessory);

    void update(Accessory accessory, AccessoryState accessoryState);

    void failure(Accessory accessory, MposError error);
}
