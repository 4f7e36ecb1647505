/*
 * Provides DeviceInformation on Android, built from the app Context together with an
 * SdkAndroidContext that wraps the same Context.
 */
package io.mpos.android.core.obfuscated

import android.content.Context
import io.mpos.android.shared.AndroidDeviceInformation
import io.mpos.platform.DeviceInformation
import io.mpos.shared.provider.di.module.DeviceInformationModule

class AndroidDeviceInformationModule(private val context: Context) : DeviceInformationModule() {
    override fun deviceInformation(): DeviceInformation {
        return AndroidDeviceInformation(context, SdkAndroidContext(context))
    }
}
