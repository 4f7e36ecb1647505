/*
 * Builds an ExternalLogsUploader from device information and the HTTP service wrapper; with no
 * scope, each injection gets a new DefaultExternalLogsUploader.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.externallogger.DefaultExternalLogsUploader
import io.mpos.externallogger.ExternalLogsUploader
import io.mpos.platform.DeviceInformation

@Module
internal class ExternalLogsUploaderModule {

    @Provides
    fun externalLogsUploader(
            deviceInformation: DeviceInformation,
            httpServiceWrapper: ServiceWrapper
    ): ExternalLogsUploader {
        return DefaultExternalLogsUploader(deviceInformation, httpServiceWrapper)
    }
}
