/*
 * Decides whether offline transaction processing can be used and hands back the configuration when
 * it can. checkAvailability checks the held configuration directly if it is already configured.
 * Otherwise it loads a configuration from ConfigurationStorage, applies it to the held object with
 * setWith, and then checks that object. The result goes to the callback stored by the most recent
 * checkAvailability call, so overlapping calls share that field.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

public class OfflineConfigurationChecker {

    private ResultCallback2<Configuration> callback;

    private OfflineConfiguration configuration;

    private final ConfigurationStorage storage;

    public OfflineConfigurationChecker(Configuration configuration, ConfigurationStorage storage) {
        // Throws ClassCastException unless the given configuration is an OfflineConfiguration.
        this.configuration = (OfflineConfiguration) configuration;
        this.storage = storage;
    }

    private void fetchConfiguration() {
        storage.getConfiguration(new ResultCallback2<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                // If the held object is still unconfigured after this, the check below fails with
                // SDK_CONFIGURATION_MISSING rather than fetching again.
                OfflineConfigurationChecker.this.configuration.setWith(configuration);

                checkFeatureEnabled();
            }

            @Override
            public void onFailure(MposError mposError) {
                // A storage failure is passed to the caller unchanged, and no feature check is
                // made.
                callback.onFailure(mposError);
            }
        });
    }

    private void checkFeatureEnabled() {
        if (!configuration.isConfigured()) {
            // Failures are checked in order: a missing configuration first, then a disabled
            // OFFLINE_TRANSACTION_PROCESSING feature.
            callback.onFailure(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, "SDK is not configured for offline transactions"));
        } else if (!configuration.getProcessingOptionsContainer().isFeatureEnabled(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING)) {
            callback.onFailure(new DefaultMposError(ErrorType.SDK_FEATURE_NOT_ENABLED, "Offline transaction processing feature is not enabled"));
        } else {
            callback.onSuccess(configuration);
        }
    }

    public void checkAvailability(ResultCallback2<Configuration> callback) {
        this.callback = callback;

        if (!configuration.isConfigured()) {
            fetchConfiguration();
        } else {
            checkFeatureEnabled();
        }
    }
}
