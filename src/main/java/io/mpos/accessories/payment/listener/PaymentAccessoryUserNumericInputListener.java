package io.mpos.accessories.payment.listener;

import io.mpos.errors.MposError;

/**
 * Callback for methods which are dealing with actions to handle user numeric input.
 *
 * In case of an error a {@link MposError} will be returned to the calling method, which can be a merchant provided error or an SDK error.
 *
 */
public interface PaymentAccessoryUserNumericInputListener {

    /**
     * Method will be called if the user input was successfully finished.
     * @param response    Numeric part of the input
     */
    void success(String response);

    /**
     * Method will be called if the user input action failed.
     * @param error  a {@link MposError}
     */
    void failure(MposError error);
}
