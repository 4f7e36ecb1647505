/*
 * Declares how the platform toolkit and its SQL driver factory enter the graph. The base
 * platformToolkit provider always throws NotImplementedError, so a platform-specific subclass must
 * override it. Its parameters list the mock, delay, device, asset, event, profiler and build-type
 * dependencies an implementation receives. sqlDriverFactory reads the factory from whichever
 * toolkit is supplied.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides

import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.platform.AssetsLoader
import io.mpos.platform.DeviceInformation
import io.mpos.platform.EventDispatcher
import io.mpos.platform.PlatformToolkit
import io.mpos.platform.SqlDriverFactory
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType

@Module
open class PlatformToolkitModule {

    /**
     * Native part must provide [PlatformToolkit] object
     */
    @Provides
    open fun platformToolkit(
        mockConfiguration: MockConfiguration,
        mockDelay: MockDelay,
        delayConfig: DelayConfig,
        deviceInformation: DeviceInformation,
        assetsLoader: AssetsLoader,
        eventDispatcher: EventDispatcher,
        profiler: Profiler,
        sdkBuildType: SdkBuildType,
    ): PlatformToolkit {
        // Reached whenever the base module is used unchanged, so any injection that needs
        // PlatformToolkit fails.
        throw NotImplementedError("Provide native platform implementation")
    }

    /**
     * Provides SqlDriverFactory directly from PlatformToolkit.
     */
    @Provides
    open fun sqlDriverFactory(
        toolkit: PlatformToolkit
    ): SqlDriverFactory = toolkit.sqlDriverFactory
}
