/*
 * Dagger module that wires the provider-scoped graph. The interface methods bind concrete classes
 * to the interfaces callers ask for, and qualifiers keep apart two bindings that share one type.
 * The companion's @Provides methods do not build anything. They hand out objects that
 * DefaultProvider already holds in its fields (configurations, transaction and accessory
 * processors, receipt factory, storage manager, whitelist cache) or that the PlatformToolkit
 * exposes. The unscoped ones are called again on each injection, so they return whatever the
 * source holds at that moment.
 */
package io.mpos.shared.provider

import dagger.Binds
import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.AccessoryOperations
import io.mpos.core.common.obfuscated.ReceiptProvider
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon
import io.mpos.core.common.obfuscated.PaymentAccessoryOperations
import io.mpos.core.common.obfuscated.PaymentAccessoryDisplay
import io.mpos.core.common.obfuscated.TransactionDisplayPresenter
import io.mpos.platform.AbstractImageHelper
import io.mpos.platform.DeviceInformation
import io.mpos.platform.PlatformToolkit
import io.mpos.provider.Provider
import io.mpos.provider.ProviderOptions
import io.mpos.shared.cache.WhitelistCache
import io.mpos.shared.processors.OfflineTransactionProcessor
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.provider.configuration.OfflineConfiguration
import io.mpos.shared.provider.configuration.OnlineConfiguration
import io.mpos.shared.provider.di.AccessoryProcessor
import io.mpos.shared.provider.di.Offline
import io.mpos.shared.provider.di.OfflineAccessoryProcessor
import io.mpos.shared.provider.di.Online
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.shared.storage.LegacyOfflineStorageManager
import java.util.Locale

@Module
interface DefaultProviderModule {
    /*
     * Module section.
     */
    @Binds
    fun provideProvider(defaultProvider: DefaultProvider): Provider

    @Binds
    @ProviderScope
    fun providePaymentTextDisplayer(paymentAccessoryOperations: TransactionDisplayPresenter): PaymentAccessoryOperations

    /**
     * Likewise scoped, so one PaymentTextDisplayerHelperCommon is shared wherever a
     * PaymentAccessoryDisplay is injected.
     */
    @Binds
    @ProviderScope
    fun providePaymentTextDisplayerHelper(paymentAccessoryDisplay: PaymentTextDisplayerHelperCommon): PaymentAccessoryDisplay

    /* Offline or online configuration section.
     */
    @Binds
    @Offline
    fun bindOfflineConfiguration(configuration: OfflineConfiguration): Configuration
    @Binds
    @Online
    fun bindOnlineConfiguration(configuration: OnlineConfiguration): Configuration

    /*
     * Providers section.
     */
    companion object {
        /**
         * Scoped, so the DeviceInformation read from the toolkit on the first request is reused
         * for the whole provider scope.
         */
        @Provides
        @ProviderScope
        fun provideDeviceInformation(platformKit: PlatformToolkit): DeviceInformation = platformKit.deviceInformation

        /**
         * Unscoped: the toolkit's image helper is read again on each injection.
         */
        @Provides
        fun provideImageHelper(platformKit: PlatformToolkit): AbstractImageHelper = platformKit.imageHelper

        /**
         * Copies the static AbstractProvider locale at injection time, so a later reassignment
         * there does not reach objects that were already injected.
         */
        @Provides
        fun provideLocale(): Locale = AbstractProvider.sLocale

        /**
         * Resolves Provider through the binding above, which yields the DefaultProvider, and reads
         * its options from it.
         */
        @Provides
        fun provideProviderOptions(provider: Provider): ProviderOptions = provider.providerOptions

        /**
         * DefaultProvider owns this instance and the ones below, and the graph only passes them
         * on, so replacing a field on DefaultProvider changes what later injections receive.
         */
        @Provides
        fun provideOfflineConfiguration(defaultProvider: DefaultProvider): OfflineConfiguration = defaultProvider.mOfflineConfiguration

        @Provides
        fun provideOnlineConfiguration(defaultProvider: DefaultProvider): OnlineConfiguration = defaultProvider.mOnlineConfiguration

        @Provides
        fun provideOfflineTransactionProcessor(defaultProvider: DefaultProvider): OfflineTransactionProcessor = defaultProvider.mOfflineTransactionProcessor

        @Provides
        fun provideTransactionProcessor(defaultProvider: DefaultProvider): OnlineTransactionProcessor = defaultProvider.mTransactionProcessor

        /**
         * Both accessory methods return AccessoryOperations, and the qualifier decides whether the
         * online or offline accessory processor is injected.
         */
        @Provides
        @AccessoryProcessor
        fun provideAccessoryProcessor(defaultProvider: DefaultProvider): AccessoryOperations = defaultProvider.mAccessoryProcessor

        @Provides
        @OfflineAccessoryProcessor
        fun provideOfflineAccessoryProcessor(defaultProvider: DefaultProvider): AccessoryOperations = defaultProvider.mOfflineAccessoryProcessor

        @Provides
        fun provideReceiptFactory(defaultProvider: DefaultProvider): ReceiptProvider = defaultProvider.mReceiptFactory

        @Provides
        fun provideStorageManager(defaultProvider: DefaultProvider): LegacyOfflineStorageManager = defaultProvider.mStorageManager

        @Provides
        fun provideWhitelistCache(defaultProvider: DefaultProvider): WhitelistCache = defaultProvider.whitelistCache
    }
}
