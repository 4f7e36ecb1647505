package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Result of showing the idle screen.
 */
public interface DisplayIdleScreenListener {

    void success(Accessory accessory);

    /**
     * There is no cancel callback: showing the idle screen either succeeds or fails.
     */
    void failure(Accessory accessory, MposError error);
}
