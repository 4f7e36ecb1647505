/*
 * Dagger Factory that builds OfflineConfigurationLoader instances from five injected providers.
 * The providers are stored at construction, and each get() resolves all five and constructs a new
 * loader. newInstance() is the direct constructor path, and create() wraps a set of providers. The
 * configuration supplied must be an OfflineConfiguration, because the loader's constructor casts
 * it.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

import java.util.Locale;

import javax.inject.Provider;

/**
 * Implements the raw Factory type, so get() returns Object.
 */
public final class OfflineConfigurationLoaderProvider implements Factory {
    private final Provider<Configuration> configurationProvider;

    private final Provider<LegacyOfflineStorageManager> storageManagerProvider;

    private final Provider<Locale> localeProvider;

    private final Provider<OnlineTransactionProcessor> processorProvider;

    private final Provider<AccessoryOperations> accessoryProcessorProvider;

    /**
     * Stores the providers without calling them; no dependency is resolved until get() or
     * provideInstance().
     */
    public OfflineConfigurationLoaderProvider(Provider<Configuration> configurationProvider,
                                              Provider<LegacyOfflineStorageManager> storageManagerProvider,
                                              Provider<Locale> localeProvider,
                                              Provider<OnlineTransactionProcessor> processorProvider,
                                              Provider<AccessoryOperations> accessoryProcessorProvider) {
        this.configurationProvider = configurationProvider;
        this.storageManagerProvider = storageManagerProvider;
        this.localeProvider = localeProvider;
        this.processorProvider = processorProvider;
        this.accessoryProcessorProvider = accessoryProcessorProvider;
    }

    /**
     * Passes values straight to the loader constructor in its parameter order: configuration,
     * storage manager, locale, processor and accessory operations.
     */
    public static OfflineConfigurationLoader newInstance(Configuration configuration,
                                                         LegacyOfflineStorageManager offlineStorageManager,
                                                         Locale locale, OnlineTransactionProcessor processor,
                                                         AccessoryOperations accessoryProcessor) {
        return new OfflineConfigurationLoader(configuration, offlineStorageManager, locale, processor,
                                              accessoryProcessor);
    }

    /**
     * Static form of the constructor. The argument order must match, because several parameters
     * are Provider types and a swap would still compile.
     */
    public static OfflineConfigurationLoaderProvider create(Provider<Configuration> configurationProvider,
                                                            Provider<LegacyOfflineStorageManager> storageManagerProvider,
                                                            Provider<Locale> localeProvider,
                                                            Provider<OnlineTransactionProcessor> processorProvider,
                                                            Provider<AccessoryOperations> accessoryProcessorProvider) {
        return new OfflineConfigurationLoaderProvider(configurationProvider, storageManagerProvider, localeProvider,
                                                      processorProvider, accessoryProcessorProvider);
    }

    /**
     * Calls get() on all five providers on each invocation, so every loader is built from whatever
     * the providers return at that moment.
     */
    public OfflineConfigurationLoader provideInstance() {
        return newInstance(configurationProvider.get(), storageManagerProvider.get(), localeProvider.get(),
                           processorProvider.get(), accessoryProcessorProvider.get());
    }

    /**
     * Dagger entry point; delegates to provideInstance().
     */
    @Override
    public Object get() {
        return provideInstance();
    }
}
