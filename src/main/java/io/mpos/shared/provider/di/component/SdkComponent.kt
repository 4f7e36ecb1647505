/*
 * Root Dagger graph of the SDK, scoped Singleton and built from thirteen modules covering mocks,
 * metrics, profiling, platform, device data, assets, HTTP, events, log upload, periodic updates,
 * caches, feature toggles and the void queue. Callers build it once through Builder. They then
 * pull shared services from its provision methods or open the DefaultProviderComponent and
 * PaymentFeatureComponent subcomponents, which inherit these bindings. Bindings marked Singleton
 * are created once for each SdkComponent instance.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Component

import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.externallogger.ExternalLogsUploader
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.mock.MockConfiguration
import io.mpos.platform.AssetsLoader
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.metrics.MetricsSenderBoundary
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.processors.AccountProcessorFactory
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.provider.MposDatabaseProvider
import io.mpos.shared.provider.di.module.AssetsHandlerModule
import io.mpos.shared.provider.di.module.CachesModule
import io.mpos.shared.provider.di.module.DeviceInformationModule
import io.mpos.shared.provider.di.module.EventDispatcherModule
import io.mpos.shared.provider.di.module.ExternalLogsUploaderModule
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule
import io.mpos.shared.provider.di.module.MetricsModule
import io.mpos.shared.provider.di.module.MockConfigurationModule
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule
import io.mpos.shared.provider.di.module.PlatformToolkitModule
import io.mpos.shared.provider.di.module.ProfilerModule
import io.mpos.shared.provider.di.module.VoidQueueModule

import javax.inject.Singleton

import okhttp3.OkHttpClient

@Singleton
@Component(
    modules = [
        MockConfigurationModule::class,
        MetricsModule::class,
        ProfilerModule::class,
        PlatformToolkitModule::class,
        DeviceInformationModule::class,
        AssetsHandlerModule::class,
        HttpServiceWrapperModule::class,
        EventDispatcherModule::class,
        ExternalLogsUploaderModule::class,
        PeriodicalUpdatePluginModule::class,
        CachesModule::class,
        FeatureToggleManagerProviderModule::class,
        VoidQueueModule::class
    ]
)
interface SdkComponent {
    @Component.Builder
    interface Builder {
        fun assetsHandlerModule(module: AssetsHandlerModule): Builder
        fun profilerModule(module: ProfilerModule): Builder
        fun metricsModule(module: MetricsModule): Builder
        fun mockConfigurationModule(mockConfigurationModule: MockConfigurationModule): Builder
        fun platformToolkitModule(module: PlatformToolkitModule): Builder
        fun eventDispatcherModule(module: EventDispatcherModule): Builder
        fun featureToggleManagerProviderModule(module: FeatureToggleManagerProviderModule): Builder
        fun deviceInformationModule(module: DeviceInformationModule): Builder
        fun httpServiceWrapperModule(module: HttpServiceWrapperModule): Builder

        fun build(): SdkComponent
        /**
         * Binds the SdkBuildType value straight into the graph. The parameter is not nullable, so
         * it must be set before build, whatever its place in this interface.
         */
        fun sdkBuildType(@BindsInstance sdkBuildType: SdkBuildType): Builder
    }

    /**
     * Provision methods expose graph objects to code that is not injected. Each one follows the
     * scope its module gives, so a Singleton binding returns the same object on every call.
     */
    fun mockConfiguration(): MockConfiguration
    fun platformToolkit(): PlatformToolkit
    fun assetsLoader(): AssetsLoader
    fun metricsSender(): MetricsSenderBoundary
    fun profiler(): Profiler

    /**
     * Each call returns a fresh builder, so each built provider component holds its own set of
     * ProviderScope instances.
     */
    fun defaultProviderComponentBuilder(): DefaultProviderComponent.Builder
    fun featureToggleManagerProvider(): FeatureToggleManagerProvider
    fun databaseProvider(): MposDatabaseProvider
    fun accountProcessor(): AccountProcessorFactory
    fun forceVoidTransactionService(): ForceVoidTransactionServiceFactory
    fun provideOkHttpClient(): OkHttpClient
    fun externalLogsUploader(): ExternalLogsUploader
    /**
     * Merchant secrets keyed by merchant identifier. The saveMerchant extensions write into this
     * cache.
     */
    fun merchantMemCache(): MemoryCache<String, CacheableMerchantSecret>
    /**
     * Its different type arguments let Dagger tell this cache apart from the merchant cache
     * without a qualifier.
     */
    fun featureToggleOverrideMemCache(): MemoryCache<FeatureToggle, Boolean>
    fun voidQueue(): VoidQueue

    /**
     * As with the default provider builder, each call starts a separate PaymentFeatureComponent
     * with its own scoped instances.
     */
    fun paymentFeatureComponentBuilder(): PaymentFeatureComponent.Builder
}
