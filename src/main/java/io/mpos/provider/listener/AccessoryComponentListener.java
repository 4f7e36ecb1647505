package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;

/**
 * Events of a connected accessory: state changes, key presses and card events.
 */
public interface AccessoryComponentListener extends MposListener {

    /**
     * The signature matches ProviderComponentListener's, so a class that implements both handles
     * state changes in one method.
     */
    void onAccessoryStateChange(Accessory accessory, AccessoryState state);

    void onAccessoryKeyEvent(Accessory accessory, AccessoryKeyEvent keyEvent);

    void onAccessoryCardEvent(Accessory accessory, AccessoryCardEvent cardEvent);
}
