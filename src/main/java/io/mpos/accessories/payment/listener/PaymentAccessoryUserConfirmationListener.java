package io.mpos.accessories.payment.listener;

import io.mpos.errors.MposError;

/**
 * Callback for methods which are dealing with actions to handle user confirmation.
 *
 * In case of an error a {@link MposError} will be returned to the calling method, which can be a merchant provided error or an SDK error.
 *
 */
public interface PaymentAccessoryUserConfirmationListener {

    /**
     * Method will be called if the user confirmation action was successfully finished.
     * @param confirmed    describes the user confirmation
     */
    void success(boolean confirmed);

    /**
     * Method will be called if the user confirmation action failed.
     * @param error  a {@link MposError}
     */
    void failure(MposError error);
}
