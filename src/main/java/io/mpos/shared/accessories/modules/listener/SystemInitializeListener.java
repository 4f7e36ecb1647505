package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Result of initialising the accessory after a connect.
 */
public interface SystemInitializeListener {

    /**
     * Both outcomes name the accessory that was initialised.
     */
    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
