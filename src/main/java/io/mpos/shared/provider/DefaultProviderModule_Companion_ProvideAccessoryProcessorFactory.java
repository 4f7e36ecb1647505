/*
 * A Dagger factory that supplies the online AccessoryOperations. It obtains a DefaultProvider from
 * its injected provider and passes it to the module companion's provideAccessoryProcessor.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.AccessoryOperations;

import javax.inject.Provider;

public final class DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory implements Factory<AccessoryOperations> {

   private final Provider<DefaultProvider> defaultProvider;


   public DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory(Provider<DefaultProvider> defaultProvider) {
      this.defaultProvider = defaultProvider;
   }

   public static DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory create(Provider<DefaultProvider> defaultProvider) {
      return new DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory(defaultProvider);
   }

   public static AccessoryOperations provideAccessoryProcessor(DefaultProvider defaultProvider) {
      // checkNotNullFromProvides throws if the module method returns null, so callers never
      // receive a null processor.
      AccessoryOperations accessoryProcessor = Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideAccessoryProcessor(defaultProvider));
      return accessoryProcessor;
   }

   @Override
   public AccessoryOperations get() {
      // Each get() asks for the DefaultProvider again. Whether that yields the same instance
      // depends on how its binding is scoped.
      return provideAccessoryProcessor(this.defaultProvider.get());
   }
}
