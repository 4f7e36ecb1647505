package io.mpos.transactionprovider.configuration;

import io.mpos.transactionprovider.offline.OfflineModuleStatus;

/**
 * The configuration that a synchronization left in force.
 */
public interface ConfigurationDetails {

    /**
     * This tells whether offline transactions can be used after the synchronization.
     */
    OfflineModuleStatus getOfflineModuleStatus();
}
