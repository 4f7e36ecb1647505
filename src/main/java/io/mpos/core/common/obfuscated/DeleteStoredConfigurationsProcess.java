/*
 * Asks the provider to delete its stored configurations and reports the outcome to a listener
 * through the platform event dispatcher; a null error means success.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactionprovider.DeleteStoredConfigurationsListener;

public class DeleteStoredConfigurationsProcess {

    private final DefaultProvider defaultProvider;
    private final DeleteStoredConfigurationsListener listener;
    private final EventDispatcher eventDispatcher;

    public DeleteStoredConfigurationsProcess(Provider provider, DeleteStoredConfigurationsListener listener) {
        // Throws ClassCastException if the provider is not a DefaultProvider.
        this.defaultProvider = (DefaultProvider) provider;
        this.listener = listener;
        this.eventDispatcher = defaultProvider.getPlatformToolkit().getEventDispatcher();
    }

    public void start() {
        defaultProvider.deleteStoredConfigurations(new BaseSuccessFailureListener() {

            @Override
            public void onSuccess(Object transactionIdentifiers) {
                // The success payload is discarded; only the absence of an error is reported.
                dispatchCompletion(null);
            }

            @Override
            public void onFailure(MposError error) {
                dispatchCompletion(error);
            }

        });
    }

    private void dispatchCompletion(final MposError error) {
        // Completion is posted to the event dispatcher instead of calling the listener straight
        // from the provider callback.
        eventDispatcher.fire(() -> notifyCompleted(error));
    }

    private void notifyCompleted(MposError error) {
        listener.onCompleted(error);
    }

}
