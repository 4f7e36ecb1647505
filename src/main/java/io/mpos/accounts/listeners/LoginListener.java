package io.mpos.accounts.listeners;

import io.mpos.errors.MposError;

/**
 * Callback for methods which are dealing with user logins.
 */
public interface LoginListener {

    /**
     * Method will be called if the login was successful.
     *
     * @param companyName  merchant's company name
     */
    void onLoginSuccessful(String companyName, String languageCode, String currencyCode);

    /**
     * Method will be called if the login failed.
     *
     * @param e  a {@link MposError}
     */
    void onLoginFailure(String token, MposError e);

}
