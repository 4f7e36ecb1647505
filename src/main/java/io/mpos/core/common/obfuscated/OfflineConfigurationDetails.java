/*
 * Immutable ConfigurationDetails that only carries an offline module status given at construction,
 * which toString also prints.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactionprovider.configuration.ConfigurationDetails;
import io.mpos.transactionprovider.offline.OfflineModuleStatus;

public class OfflineConfigurationDetails implements ConfigurationDetails {

    private final OfflineModuleStatus status;

    public OfflineConfigurationDetails(OfflineModuleStatus offlineModuleStatus) {
        this.status = offlineModuleStatus;
    }

    @Override
    public OfflineModuleStatus getOfflineModuleStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        return "DefaultConfigurationDetails{" +
                "offlineModuleStatus=" + status +
                '}';
    }
}
