package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

/**
 * Callback for methods which are dealing with password reset requests.
 */
public interface PasswordResetRequestListener {

    /**
     * Method will be called if the password reset request was successful.
     */
    void onPasswordResetRequestSuccessful(String email);

    /**
     * Method will be called if the password reset request failed.
     *
     * @param e  a {@link MposError}
     */
    void onPasswordResetRequestFailure(String email, MposError e);

}
