/*
 * In-memory LegacyOfflineStorageManager: it creates mock transaction, configuration and metrics
 * storages once and returns those same objects from its getters. It always reports storage as
 * available and leaves reset empty, so nothing is ever cleared.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.mock.MockConfiguration;
import io.mpos.provider.Provider;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

public class MockOfflineStorageManager implements LegacyOfflineStorageManager {

    private final TransactionStorage transactionStorage = new MockTransactionStorage();
    private final ConfigurationStorage configurationStorage;
    private final MetricsStorage metricsStorage;

    public MockOfflineStorageManager(final MockConfiguration configuration, final Provider provider) {
        // Only the configuration storage is seeded from outside, using the MockConfiguration and
        // Provider; the other two start empty.
        this.configurationStorage = new MockConfigurationStorage(configuration, provider);
        this.metricsStorage = new MockMetricsStorage();
    }

    @Override
    public ConfigurationStorage getConfigurationStorage() {
        return configurationStorage;
    }

    @Override
    public MetricsStorage getMetricsStorage() {
        return metricsStorage;
    }

    @Override
    public TransactionStorage getTransactionStorage() {
        return transactionStorage;
    }

    @Override
    public boolean isStorageAvailable() {
        return true;
    }

    @Override
    public void reset() {
        // nothing to do
    }
}
