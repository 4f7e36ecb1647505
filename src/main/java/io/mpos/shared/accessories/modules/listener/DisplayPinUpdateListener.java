package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;

/**
 * Result of showing PIN entry progress on the accessory.
 */
public interface DisplayPinUpdateListener {

    /**
     * success hands back the PIN information together with the lines shown for it.
     */
    void success(Accessory accessory, PinInformation pinInformation, String[] lines);

    void failure(Accessory accessory, MposError error);
}
