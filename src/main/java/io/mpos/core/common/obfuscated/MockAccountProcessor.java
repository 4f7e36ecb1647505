/*
 * Stands in for the account backend. Both operations ignore their arguments and report success on
 * a background thread through bolts Task.callInBackground.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.shared.processors.AbstractAccountProcessor;
import io.mpos.shared.processors.listener.AccountProcessorLoginListener;
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener;

public class MockAccountProcessor implements AbstractAccountProcessor {

    public MockAccountProcessor() {
    }

    // apply
    private static Object doLogin(AccountProcessorLoginListener listener) throws Exception {

        // Credentials are never checked; every login yields these fixed mock identifier and secret
        // values.
        listener.success("mock-merchantIdentifier", "mock-merchantSecretKey");

        return null;
    }


    private static Object doRequestPasswordReset(AccountProcessorPasswordResetRequestListener listener) throws Exception {

        listener.success();

        return null;
    }

    // public

    @Override
    public void login(String username, String password, String paymentDetailsId, AccountProcessorLoginListener listener) {
        Task.callInBackground(() -> {
            return doLogin(listener);
        });
    }

    @Override
    public void requestPasswordReset(String processorHost, String username, AccountProcessorPasswordResetRequestListener listener) {
        // The host and username are ignored, and success is reported with no other effect.
        Task.callInBackground(() -> {
            return doRequestPasswordReset(listener);
        });
    }
}
