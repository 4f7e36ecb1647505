package io.mpos.shared.processors;

import io.mpos.shared.processors.listener.AccountProcessorLoginListener;
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener;

/**
 * Merchant account operations: login (which yields the merchant credentials) and password reset.
 * Results arrive only through the listeners.
 */
public interface AbstractAccountProcessor {

    /**
     * Returns before the outcome is known; the merchant identifier and secret arrive only through
     * loginListener.
     */
    void login(String applicationIdentifier, String username, String password, AccountProcessorLoginListener loginListener);

    /**
     * Takes no password; the application identifier and the username alone name the account.
     */
    void requestPasswordReset(String applicationIdentifier, String username, AccountProcessorPasswordResetRequestListener resetPasswordListener);
}
