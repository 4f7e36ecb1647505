package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Result of deleting the accessory log.
 */
public interface LogDeleteListener {

    void success(Accessory accessory);

    /**
     * Failure keeps the accessory, so the error can be tied to it.
     */
    void failure(Accessory accessory, MposError error);
}
