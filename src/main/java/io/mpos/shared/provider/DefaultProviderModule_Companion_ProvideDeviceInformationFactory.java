/*
 * A Dagger factory for DeviceInformation. It fetches the PlatformToolkit from its injected
 * provider and delegates to the module companion's provideDeviceInformation.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.platform.DeviceInformation;
import io.mpos.platform.PlatformToolkit;

import javax.inject.Provider;

public final class DefaultProviderModule_Companion_ProvideDeviceInformationFactory implements Factory<DeviceInformation> {

   private final Provider<PlatformToolkit> platformKitProvider;


   public DefaultProviderModule_Companion_ProvideDeviceInformationFactory(Provider<PlatformToolkit> platformKitProvider) {
      this.platformKitProvider = platformKitProvider;
   }

   public static DefaultProviderModule_Companion_ProvideDeviceInformationFactory create(Provider<PlatformToolkit> platformKitProvider) {
      return new DefaultProviderModule_Companion_ProvideDeviceInformationFactory(platformKitProvider);
   }

   public static DeviceInformation provideDeviceInformation(PlatformToolkit platformToolkit) {
      // A null result from the companion method makes checkNotNullFromProvides throw instead of
      // injecting null.
      DeviceInformation deviceInformation = Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideDeviceInformation(platformToolkit));
      return deviceInformation;
   }

   @Override
   public DeviceInformation get() {
      // The toolkit is looked up on every get(), so any caching comes from the toolkit binding's
      // scope, not from this factory.
      return provideDeviceInformation(this.platformKitProvider.get());
   }
}
