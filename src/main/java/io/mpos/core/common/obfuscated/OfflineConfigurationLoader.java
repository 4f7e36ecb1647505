/*
 * Loads the offline configuration through a chain of asynchronous steps. load() creates a fresh
 * OfflineConfiguration, requests merchant details from the online processor, fetches the whitelist
 * and processing options from the accessory processor, saves the result to configuration storage,
 * and only then copies it into the injected configuration and reports success. A failure at any
 * step goes straight to the callback and ends the chain, leaving the injected configuration
 * unchanged. The callback and the configuration in progress are shared fields, so a second load()
 * before the first one finishes redirects every pending step to the new objects.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.di.AccessoryProcessor;
import io.mpos.shared.provider.di.Offline;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

public class OfflineConfigurationLoader {

    private final ConfigurationStorage configurationStorage;
    private final Locale locale;
    private final OnlineTransactionProcessor processor;
    private final AccessoryOperations accessoryProcessor;

    /**
     * Set by load() and read by every asynchronous step; it must be set before
     * requestOfflineConfiguration starts.
     */
    private ResultCallback2<Configuration> callback;

    /**
     * The configuration being assembled. Each step fills in its part, and it is copied into the
     * injected configuration only after saving succeeds.
     */
    private OfflineConfiguration offlineConfiguration;
    /**
     * The injected configuration object. It is updated in place through setWith, so other holders
     * of this reference see the new values.
     */
    private OfflineConfiguration configuration;

    @Inject
    public OfflineConfigurationLoader(
            @Offline Configuration configuration, LegacyOfflineStorageManager offlineStorageManager,
            Locale locale, OnlineTransactionProcessor processor, @AccessoryProcessor AccessoryOperations accessoryProcessor) {
        // The injected Configuration must be an OfflineConfiguration, otherwise construction
        // throws ClassCastException.
        this.configuration = (OfflineConfiguration) configuration;
        this.configurationStorage = offlineStorageManager.getConfigurationStorage();
        this.locale = locale;
        this.processor = processor;
        this.accessoryProcessor = accessoryProcessor;
    }

    /**
     * First step: merchant details must succeed before processing options are fetched.
     */
    private void requestOfflineConfiguration() {
        processor.requestOfflineConfiguration(locale, new MerchantDetailsListener() {
            @Override
            public void onError(MposError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(MerchantDetails merchantDetails) {
                offlineConfiguration.setMerchantDetails(merchantDetails);
                loadWhitelistAndProcessingOptions();
            }
        });
    }

    /**
     * Second step: stores the whitelist and the processing options, then moves on to saving.
     */
    private void loadWhitelistAndProcessingOptions() {

        accessoryProcessor.fetchProcessingOptions(new ProcessingOptionsListener() {
            @Override
            public void onError(MposError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Set<WhitelistAccessory> whitelistAccessories, ProcessingOptionsContainer processingOptionsContainer) {
                offlineConfiguration.setWhitelistAccessories(whitelistAccessories);
                offlineConfiguration.setProcessingOptionsContainer(processingOptionsContainer);
                saveConfiguration();
            }
        });
    }

    /**
     * Final step: the injected configuration is updated only after storage reports success, so a
     * failed save leaves the current configuration unchanged.
     */
    private void saveConfiguration() {
        configurationStorage.setConfiguration(offlineConfiguration, new ResultCallback2() {
            @Override
            public void onFailure(MposError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(Object result) {
                complete();
            }

            // Copies the saved values into the injected configuration before success is reported,
            // so the callback already sees the updated object.
            void complete(){
                OfflineConfigurationLoader.this.configuration.setWith(offlineConfiguration);
                callback.onSuccess(offlineConfiguration);
            }
        });
    }

    /**
     * Entry point. It resets the working configuration on each call, so every load starts empty
     * rather than merging with an earlier attempt.
     */
    public void load(ResultCallback2<Configuration> callback) {
        this.callback = callback;
        offlineConfiguration = new OfflineConfiguration();
        requestOfflineConfiguration();
    }
}
