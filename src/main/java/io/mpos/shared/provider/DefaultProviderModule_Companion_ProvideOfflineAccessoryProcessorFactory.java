/*
 * A Dagger factory for the offline AccessoryOperations. It passes the injected DefaultProvider to
 * the module companion's provideOfflineAccessoryProcessor.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.AccessoryOperations;

import javax.inject.Provider;

public final class DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory implements Factory<AccessoryOperations> {

   private final Provider<DefaultProvider> defaultProvider;


   public DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory(Provider<DefaultProvider> defaultProvider) {
      this.defaultProvider = defaultProvider;
   }

   public static DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory create(Provider<DefaultProvider> defaultProvider) {
      return new DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory(defaultProvider);
   }

   public static AccessoryOperations provideOfflineAccessoryProcessor(DefaultProvider defaultProvider) {
      // checkNotNullFromProvides throws if the module method returns null.
      AccessoryOperations accessoryProcessor = Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideOfflineAccessoryProcessor(defaultProvider));
      return accessoryProcessor;
   }

   @Override
   public AccessoryOperations get() {
      // The DefaultProvider is fetched on every get(), so repeated calls may build separate
      // processors, depending on the companion method and the provider's scope.
      return provideOfflineAccessoryProcessor(this.defaultProvider.get());
   }
}
