package io.mpos.accessories.payment.listener;

import io.mpos.errors.MposError;

/**
 * Callback for methods which are dealing with actions to display data to the display of the {@link io.mpos.accessories.Accessory}.
 *
 * In case of an error a {@link MposError} will be returned to the calling method, which can be a merchant provided error or an SDK error.
 *
 */
public interface PaymentAccessoryDisplayActionListener {
    /**
     * Method will be called if the display action was successfully finished.
     */
    void success();

    /**
     * Method will be called if the display action failed.
     * @param error  a {@link MposError}
     */
    void failure(MposError error);
}
