package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

/**
 * Answer of the cardholder to a confirmation request.
 */
public interface InteractionConfirmationListener {

    /**
     * Success also covers the CANCEL and UNKNOWN answers; only failure carries an error.
     */
    void success(Accessory accessory, InteractionResult result);

    void failure(Accessory accessory, MposError error);
}
