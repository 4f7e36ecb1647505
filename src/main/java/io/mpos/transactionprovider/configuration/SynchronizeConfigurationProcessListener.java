package io.mpos.transactionprovider.configuration;

import io.mpos.errors.MposError;

/**
 * Result of synchronizing the configuration: its details, or the error.
 */
public interface SynchronizeConfigurationProcessListener {

    void onCompleted(ConfigurationDetails details, MposError error);
}
