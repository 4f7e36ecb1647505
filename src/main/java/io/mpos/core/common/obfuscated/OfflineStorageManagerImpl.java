/*
 * Hands out the configuration, metrics and transaction storages, creating each lazily from its
 * record collection on first request and returning the cached instance afterwards.
 * isStorageAvailable probes all three once and remembers the answer. reset drops the cached
 * storages, so the next getter builds fresh ones from the provider.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.offline.dto.LocalConfigurationDto;
import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

import java.text.DateFormat;

public class OfflineStorageManagerImpl implements LegacyOfflineStorageManager {

    private final DatabaseProvider storageFactory;
    private ConfigurationStorage cachedConfigurationStorage;
    private MetricsStorage cachedMetricsStorage;
    private TransactionStorage cachedTransactionStorage;
    /**
     * Passed only to TransactionStorageImpl for its DTO converters.
     */
    private final DateFormat dateFormat;

    /**
     * Boxed so that null can mean "not yet checked". Once set, it is not recomputed, and reset
     * does not clear it.
     */
    private Boolean storageAvailable;

    public OfflineStorageManagerImpl(DatabaseProvider storageFactory,
                                     DateFormat dateFormat) {
        this.storageFactory = storageFactory;
        this.dateFormat = dateFormat;
    }

    @Override
    public ConfigurationStorage getConfigurationStorage() {
        if (this.cachedConfigurationStorage == null) {
            RecordCollection<LocalConfigurationDto> declarations = this.storageFactory.getCollection(LocalConfigurationDto.class);
            this.cachedConfigurationStorage = new ConfigurationStorageImpl(declarations);
        }
        return this.cachedConfigurationStorage;
    }

    @Override
    public MetricsStorage getMetricsStorage() {
        if (this.cachedMetricsStorage == null) {
            RecordCollection<BackendMetricsDTO> declarations = this.storageFactory.getCollection(BackendMetricsDTO.class);
            this.cachedMetricsStorage = new MetricsStorageImpl(declarations);
        }
        return this.cachedMetricsStorage;
    }

    @Override
    public TransactionStorage getTransactionStorage() {
        if (this.cachedTransactionStorage == null) {
            RecordCollection<LocalOfflineTransactionDTO> declarations = this.storageFactory.getCollection(LocalOfflineTransactionDTO.class);
            this.cachedTransactionStorage = new TransactionStorageImpl(declarations, dateFormat);
        }
        return this.cachedTransactionStorage;
    }

    @Override
    public boolean isStorageAvailable() {
        // Creating all three storages is the probe. If the provider throws MposRuntimeException
        // for any collection, storage counts as unavailable. Other exceptions propagate and leave
        // the flag unset. Storages created before the failure stay cached.
        if (this.storageAvailable == null) {
            try {
                getTransactionStorage();
                getConfigurationStorage();
                getMetricsStorage();

                this.storageAvailable = true;
            } catch (MposRuntimeException e) {
                this.storageAvailable = false;
            }
        }
        return this.storageAvailable;
    }

    @Override
    public void reset() {
        cachedTransactionStorage = null;
        cachedConfigurationStorage = null;
        cachedMetricsStorage = null;
    }

}
