/*
 * Static factories that choose between mock and real components, based on the provider mode in
 * ProviderOptions. MOCK yields mock classes driven by the mock configuration, delay and state;
 * every other mode yields the real implementation. In non-mock mode, the online transaction and
 * query processors both build their DefaultServiceFactory through getTransactionServiceFactory,
 * each with its own DTOConversionHelper. The class keeps no state, and each call builds new
 * objects.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.AccessoryOperations;
import io.mpos.core.common.obfuscated.AlternativeMethodTransactionWorkflow;
import io.mpos.core.common.obfuscated.DefaultServiceFactory;
import io.mpos.core.common.obfuscated.FeatureSwitchedOfflineStorageManager;
import io.mpos.core.common.obfuscated.MockAccessoryProvisioner;
import io.mpos.core.common.obfuscated.MockOfflineStorageManager;
import io.mpos.core.common.obfuscated.MockTransactionGateway;
import io.mpos.core.common.obfuscated.MockTransactionProcessor;
import io.mpos.core.common.obfuscated.OfflineContext;
import io.mpos.core.common.obfuscated.OfflineStorageImpl;
import io.mpos.core.common.obfuscated.OfflineStorageManagerImpl;
import io.mpos.core.common.obfuscated.OfflineTransactionListProcessor;
import io.mpos.core.common.obfuscated.OfflineTransactionProcessorImpl;
import io.mpos.core.common.obfuscated.PayworksAccessoryProcessor;
import io.mpos.core.common.obfuscated.BackendTransactionProcessor;
import io.mpos.core.common.obfuscated.BackendTransactionQueryProcessor;
import io.mpos.core.common.obfuscated.ProviderModeUrls;
import io.mpos.core.common.obfuscated.ReceiptParameters;
import io.mpos.core.common.obfuscated.ReceiptProvider;
import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.core.common.obfuscated.TransactionHistoryOperations;
import io.mpos.core.common.obfuscated.TransactionStatusMonitor;
import io.mpos.core.common.obfuscated.UnsupportedPaymentAccessoryHandler;
import io.mpos.core.common.obfuscated.CouchbaseDbProvider;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.persistence.MposDatabase;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.processors.OfflineTransactionProcessor;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.payworks.VoidQueue;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionMode;

import java.util.Locale;
import java.util.concurrent.Executors;

public class ProviderHelper {
    public static AccessoryOperations createAccessoryProcessor(final MockConfiguration mockConfiguration, final MockDelay mockDelay, final Configuration configuration, final WhitelistCache whitelistCache, final DeviceInformation deviceInformation, final ProviderModeUrls modeUrls, final Provider provider, final ProviderOptions providerOptions, final ServiceWrapper serviceWrapper) {
        // The null start value is always overwritten, because the default branch covers every mode
        // other than MOCK.
        AccessoryOperations accessoryProcessor = null;
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                // The mock accessory provisioner receives the same Configuration as the real
                // processor, so both modes read one configuration object.
                accessoryProcessor = new MockAccessoryProvisioner(mockConfiguration, provider, mockDelay, configuration);
                break;
            default:
                accessoryProcessor = new PayworksAccessoryProcessor(configuration, whitelistCache, deviceInformation, modeUrls, serviceWrapper, provider, providerOptions);
        }
        return accessoryProcessor;
    }

    public static AlternativeMethodTransactionWorkflow createAlternativeMethodTransactionWorkflow(final DefaultTransaction initialTransaction, final Profiler profiler, final OnlineTransactionProcessor onlineTransactionProcessor, final TransactionHistoryOperations transactionQueryProcessor, final DelayConfig delayConfig, final Locale locale, final TransactionListener transactionListener) {
        // The polling timeout from delayConfig is passed for two of the monitor's arguments. Each
        // workflow gets its own single-thread scheduled executor, created here.
        TransactionStatusMonitor pollingStrategy = new TransactionStatusMonitor(transactionQueryProcessor, 2L, delayConfig.getPollingTransactionTimeout(), delayConfig.getPollingTransactionTimeout(), Executors.newSingleThreadScheduledExecutor());
        // Localization and event bus come from their process-wide singletons rather than from
        // parameters.
        return new AlternativeMethodTransactionWorkflow(initialTransaction, profiler, onlineTransactionProcessor, pollingStrategy, LocalizationServer.getInstance(), BusProvider.getInstance(), locale, transactionListener);
    }

    public static AccessoryOperations createOfflineAccessoryProcessor(final MockConfiguration mockConfiguration, final MockDelay mockDelay, final Configuration configuration, final Provider provider, final ProviderOptions providerOptions) {
        AccessoryOperations accessoryProcessor = null;
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                accessoryProcessor = new MockAccessoryProvisioner(mockConfiguration, provider, mockDelay, configuration);
                break;
            default:
                // Outside MOCK mode, offline accessory work goes to a handler built only from the
                // provider, with none of the configuration the mock path receives.
                accessoryProcessor = new UnsupportedPaymentAccessoryHandler(provider);
        }
        return accessoryProcessor;
    }

    public static OfflineTransactionProcessor createOfflineTransactionProcessor(final MockConfiguration mockConfiguration, final MockDelay mockDelay, final MockState mockState, final DelayConfig delayConfig, final Configuration configuration, final Provider provider, final LegacyOfflineStorageManager legacyOfflineStorageManager, final ReceiptProvider receiptProvider, final ProviderOptions providerOptions, final Profiler profiler) {
        OfflineTransactionProcessor offlineTransactionProcessor = null;
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                offlineTransactionProcessor = new MockTransactionProcessor(mockConfiguration, mockDelay, mockState, delayConfig, provider, TransactionMode.OFFLINE, configuration, legacyOfflineStorageManager, profiler);
                break;
            default:
                // The provider mode is still passed on here, although in this branch it is never
                // MOCK.
                offlineTransactionProcessor = new OfflineTransactionProcessorImpl(configuration, legacyOfflineStorageManager, receiptProvider, providerOptions.getProviderMode(), profiler);
        }
        return offlineTransactionProcessor;
    }

    public static TransactionHistoryOperations createOfflineTransactionQueryProcessor(final MockConfiguration mockConfiguration, final MockDelay mockDelay, final MockState mockState, final Provider provider, final LegacyOfflineStorageManager legacyOfflineStorageManager, final ReceiptProvider receiptProvider, final ProviderOptions providerOptions) {
        TransactionHistoryOperations transactionQueryProcessor = null;
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                // The same gateway class serves online and offline queries; only the
                // TransactionMode argument tells them apart.
                transactionQueryProcessor = new MockTransactionGateway(mockConfiguration, provider, TransactionMode.OFFLINE, mockDelay, mockState);
                break;
            default:
                // Offline history is read through the same legacy storage manager and receipt
                // provider that the offline processor is built with by the caller.
                transactionQueryProcessor = new OfflineTransactionListProcessor(provider, legacyOfflineStorageManager, receiptProvider);
        }
        return transactionQueryProcessor;
    }

    public static LegacyOfflineStorageManager createStorageManager(final MockConfiguration mockConfiguration, final ProviderOptions providerOptions, final DeviceInformation deviceInformation, final Provider provider, final FeatureToggleManager featureToggleManager, final MposDatabaseProvider mposDatabaseProvider) {
        LegacyOfflineStorageManager legacyOfflineStorageManager = null;
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                legacyOfflineStorageManager = new MockOfflineStorageManager(mockConfiguration, provider);
                break;
            default:
                // Both arguments are suppliers, so no database or storage is opened when this
                // method runs. Which supplier is used, and when, is decided inside the
                // feature-switched manager with featureToggleManager.
                legacyOfflineStorageManager = new FeatureSwitchedOfflineStorageManager(
                        featureToggleManager,
                        () -> {
                            // The database is chosen by provider mode, and the storage is scoped
                            // to the merchant identifier read when the supplier runs.
                            MposDatabase mposDatabase = mposDatabaseProvider.getDatabase(providerOptions.getProviderMode());
                            return new OfflineStorageImpl(providerOptions.getMerchantIdentifier(), mposDatabase, deviceInformation.getISO8601DateFormat());
                        },
                        () -> {
                            // The second backend is built from the device's own context plus the
                            // provider options, with its own database provider.
                            OfflineContext offlineContext = new OfflineContext(deviceInformation.getCouchbaseContext(), providerOptions);
                            CouchbaseDbProvider couchbaseDbProvider = new CouchbaseDbProvider(offlineContext);
                            return new OfflineStorageManagerImpl(couchbaseDbProvider, deviceInformation.getISO8601DateFormat());
                        });
        }
        return legacyOfflineStorageManager;
    }

    public static OnlineTransactionProcessor createTransactionProcessor(final MockConfiguration mockConfiguration, final MockDelay mockDelay, final MockState mockState, final DelayConfig delayConfig, final Configuration configuration, final WhitelistCache whitelistCache, final DeviceInformation deviceInformation, final ProviderModeUrls modeUrls, final Provider provider, final ProviderOptions providerOptions, final ServiceWrapper serviceWrapper, final ReceiptParameters receiptParameters, final Profiler profiler, final MetricsSenderBoundary metricsSenderBoundary, final VoidQueue voidQueue, final FeatureToggleManager featureToggleManager, final MposDatabaseProvider mposDatabaseProvider) {
        OnlineTransactionProcessor onlineTransactionProcessor = null;
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                // The mock online processor still needs a storage manager. Because the mode is
                // MOCK, createStorageManager returns the mock manager and no real database is
                // touched.
                LegacyOfflineStorageManager mockOfflineStorageManagerManager = createStorageManager(mockConfiguration, providerOptions, deviceInformation, provider, featureToggleManager, mposDatabaseProvider);
                onlineTransactionProcessor = new MockTransactionProcessor(mockConfiguration, mockDelay, mockState, delayConfig, provider, TransactionMode.ONLINE, configuration, mockOfflineStorageManagerManager, profiler);
                break;
            default:
                // The same helper instance goes into both the service factory and the processor,
                // so both convert objects with one helper.
                DTOConversionHelper dtoConversionHelper = new DTOConversionHelper();
                DefaultServiceFactory serviceFactory = getTransactionServiceFactory(deviceInformation, modeUrls, providerOptions, serviceWrapper, dtoConversionHelper, receiptParameters, profiler);
                // The void queue and metrics sender are used only on this non-mock path. The mock
                // processor takes neither.
                onlineTransactionProcessor = new BackendTransactionProcessor(configuration, whitelistCache, providerOptions, featureToggleManager, dtoConversionHelper, serviceFactory, metricsSenderBoundary, profiler, voidQueue);
        }
        return onlineTransactionProcessor;
    }

    public static TransactionHistoryOperations createTransactionQueryProcessor(final MockConfiguration mockConfiguration, final MockDelay mockDelay, final MockState mockState, final DeviceInformation deviceInformation, final ProviderModeUrls modeUrls, final Provider provider, final ProviderOptions providerOptions, final ServiceWrapper serviceWrapper, final ReceiptParameters receiptParameters, final Profiler profiler) {
        TransactionHistoryOperations transactionQueryProcessor = null;
        switch (providerOptions.getProviderMode()) {
            case MOCK:
                transactionQueryProcessor = new MockTransactionGateway(mockConfiguration, provider, TransactionMode.ONLINE, mockDelay, mockState);
                break;
            default:
                // The query path builds a helper and service factory of its own; nothing is shared
                // with a processor from createTransactionProcessor.
                DTOConversionHelper dtoConversionHelper = new DTOConversionHelper();
                DefaultServiceFactory serviceFactory = getTransactionServiceFactory(deviceInformation, modeUrls, providerOptions, serviceWrapper, dtoConversionHelper, receiptParameters, profiler);
                transactionQueryProcessor = new BackendTransactionQueryProcessor(provider, serviceFactory, dtoConversionHelper);
        }
        return transactionQueryProcessor;
    }

    private static DefaultServiceFactory getTransactionServiceFactory(DeviceInformation deviceInformation, ProviderModeUrls modeUrls, ProviderOptions providerOptions, ServiceWrapper serviceWrapper, DTOConversionHelper dtoConversionHelper, ReceiptParameters receiptParameters, Profiler profiler) {
        // The converter gets the helper passed in plus the device's ISO 8601 date format, so
        // converted dates follow that device format.
        TransactionToOfflineTransactionDtoConverter transactionConverter = new TransactionToOfflineTransactionDtoConverter(dtoConversionHelper, deviceInformation.getISO8601DateFormat());
        return new DefaultServiceFactory(deviceInformation, modeUrls, providerOptions, serviceWrapper, dtoConversionHelper, transactionConverter, receiptParameters, profiler);
    }
}
