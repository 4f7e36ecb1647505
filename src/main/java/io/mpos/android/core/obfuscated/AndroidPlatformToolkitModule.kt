/*
 * Builds the Android PlatformToolkit from the app Context and the injected mock, delay, device,
 * event dispatch, profiling and build-type dependencies, and hands the result back to the
 * dependency graph.
 */
package io.mpos.android.core.obfuscated

import android.content.Context
import io.mpos.android.shared.AndroidPlatformToolkit
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.platform.AssetsLoader
import io.mpos.platform.DeviceInformation
import io.mpos.platform.EventDispatcher
import io.mpos.platform.PlatformToolkit
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.provider.di.module.PlatformToolkitModule

class AndroidPlatformToolkitModule(private val context: Context) : PlatformToolkitModule() {
    override fun platformToolkit(
        mockConfiguration: MockConfiguration,
        mockDelay: MockDelay,
        delayConfig: DelayConfig,
        deviceInformation: DeviceInformation,
        assetsLoader: AssetsLoader,
        eventDispatcher: EventDispatcher,
        profiler: Profiler,
        sdkBuildType: SdkBuildType
    ): PlatformToolkit {
        // The arguments are positional, so their order must match AndroidPlatformToolkit's
        // constructor, with context first; reordering parameters of the same type would compile
        // but pass the wrong values.
        return AndroidPlatformToolkit(
            context,
            mockConfiguration,
            mockDelay,
            delayConfig,
            deviceInformation,
            eventDispatcher,
            profiler,
            sdkBuildType
        )
    }
}
