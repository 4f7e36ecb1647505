/*
 * A Dagger factory for the AbstractImageHelper. It obtains the PlatformToolkit from its injected
 * provider and delegates to the module companion's provideImageHelper.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.PlatformToolkit;

import javax.inject.Provider;

public final class DefaultProviderModule_Companion_ProvideImageHelperFactory implements Factory<AbstractImageHelper> {

   private final Provider<PlatformToolkit> platformKitProvider;


   public DefaultProviderModule_Companion_ProvideImageHelperFactory(Provider<PlatformToolkit> platformKitProvider) {
      this.platformKitProvider = platformKitProvider;
   }

   public static DefaultProviderModule_Companion_ProvideImageHelperFactory create(Provider<PlatformToolkit> platformKitProvider) {
      return new DefaultProviderModule_Companion_ProvideImageHelperFactory(platformKitProvider);
   }

   public static AbstractImageHelper provideImageHelper(PlatformToolkit platformToolkit) {
      // checkNotNullFromProvides makes a null return from the module method fail immediately
      // instead of being injected.
      AbstractImageHelper imageHelper = Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideImageHelper(platformToolkit));
      return imageHelper;
   }

   @Override
   public AbstractImageHelper get() {
      // The toolkit is requested anew on each get(). This factory holds no cached helper.
      return provideImageHelper(this.platformKitProvider.get());
   }
}
