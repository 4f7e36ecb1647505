/*
 * Reports the end of one offline configuration sync through two callbacks: the details on success,
 * the error on failure.
 */
package io.mpos.shared.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.configuration.ConfigurationDetails;

/**
 * Outcome of synchronizing the offline configuration.
 */
public interface SynchronizeConfigurationListener {

    void onSynchronizationConfigurationSuccess(ConfigurationDetails configurationDetails);

    void onSynchronizationConfigurationFailure(MposError error);
}
