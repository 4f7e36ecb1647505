/*
 * Runs a configuration synchronization through the provider and reports the result to a single
 * listener. start() resets the profiler and opens a measurement, then passes an anonymous listener
 * to synchronizeConfiguration. That listener closes the measurement and hands the outcome to the
 * event dispatcher, which calls onCompleted with the details and a null error on success, or null
 * details and the error on failure. The provider must be a DefaultProvider, because both the
 * constructor and start() cast it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.listener.SynchronizeConfigurationListener;
import io.mpos.transactionprovider.configuration.ConfigurationDetails;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;

public class SynchronizeConfigurationProcess {
    private final Provider provider;
    private final SynchronizeConfigurationProcessListener listener;
    private final EventDispatcher eventDispatcher;
    private final Profiler profiler;

    public SynchronizeConfigurationProcess(Provider provider, SynchronizeConfigurationProcessListener listener, Profiler profiler) {
        this.provider = provider;
        this.listener = listener;
        // The dispatcher is taken once here, so a provider that is not a DefaultProvider fails at
        // construction with ClassCastException.
        this.eventDispatcher = ((DefaultProvider) provider).getPlatformToolkit().getEventDispatcher();
        this.profiler = profiler;
    }

    /**
     * The listener is called through the dispatcher instead of directly inside the provider
     * callback.
     */
    private void fireFailure(final MposError error) {

        eventDispatcher.fire(new Runnable() {

            @Override
            public void run() {
                notifyFailure(error);
            }

        });
    }

    private void fireSuccess(final ConfigurationDetails details) {

        eventDispatcher.fire(new Runnable() {

            @Override
            public void run() {
                notifySuccess(details);
            }

        });
    }

    private void notifyFailure(final MposError error) {
        // A failure always passes null details, so the listener can tell the outcomes apart by
        // which argument is null.
        listener.onCompleted(null, error);
    }

    private void notifySuccess(final ConfigurationDetails details) {
        listener.onCompleted(details, null);
    }

    public void start() {
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS, "staring synchronizing configuration");

        ((DefaultProvider) provider).synchronizeConfiguration(new SynchronizeConfigurationListener() {

            @Override
            public void onSynchronizationConfigurationFailure(MposError error) {
                // The measurement is ended with the error text before the failure is dispatched.
                profiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS, error.toString());
                fireFailure(error);
            }

            @Override
            public void onSynchronizationConfigurationSuccess(ConfigurationDetails configurationDetails) {
                profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_SYNCHRONIZE_CONFIGURATION_PROCESS, "synchronizing configuration completed");
                fireSuccess(configurationDetails);
            }

        });
    }
}
