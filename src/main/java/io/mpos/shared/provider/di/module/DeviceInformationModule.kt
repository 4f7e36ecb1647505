/*
 * Declares the singleton DeviceInformation binding, which throws NotImplementedError unless a
 * platform subclass overrides deviceInformation.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.platform.DeviceInformation
import javax.inject.Singleton

@Module
open class DeviceInformationModule {

    @Provides
    @Singleton
    open fun deviceInformation(): DeviceInformation = throw NotImplementedError("Provide native platform implementation")
}
