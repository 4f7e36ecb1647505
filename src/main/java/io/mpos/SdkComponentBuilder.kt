/*
 * Wires Android-specific module implementations into the generated Dagger component builder. It
 * returns the builder unbuilt, so callers can add further settings, such as the build type, before
 * calling build.
 */
package io.mpos

import android.content.Context
import io.mpos.android.core.obfuscated.AndroidAssetsModule
import io.mpos.android.core.obfuscated.AndroidDeviceInformationModule
import io.mpos.android.core.obfuscated.AndroidEventDispatcherModule
import io.mpos.android.core.obfuscated.AndroidPlatformToolkitModule
import io.mpos.android.core.obfuscated.FeatureToggleStorageModule
import io.mpos.shared.provider.di.component.DaggerSdkComponent
import io.mpos.shared.provider.di.component.SdkComponent

/**
 * Every module that needs platform access receives the same context. Mpos passes the application
 * context it stored before first using sdkComponent.
 */
fun createAndroidSdkComponentBuilder(context: Context): SdkComponent.Builder {
  return DaggerSdkComponent.builder()
      .platformToolkitModule(AndroidPlatformToolkitModule(context))
      .deviceInformationModule(AndroidDeviceInformationModule(context))
      .assetsHandlerModule(AndroidAssetsModule(context))
      .eventDispatcherModule(AndroidEventDispatcherModule())
      .featureToggleManagerProviderModule(FeatureToggleStorageModule())
}
