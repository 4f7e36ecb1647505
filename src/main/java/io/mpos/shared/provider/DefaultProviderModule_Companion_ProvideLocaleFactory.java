/*
 * A Dagger factory for the Locale. It has no dependencies and returns whatever the module
 * companion's provideLocale yields, checked for null.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Locale;

public final class DefaultProviderModule_Companion_ProvideLocaleFactory implements Factory<Locale> {

   public DefaultProviderModule_Companion_ProvideLocaleFactory() {}

   public static DefaultProviderModule_Companion_ProvideLocaleFactory create() {
      // Because the factory is stateless, create() hands out one shared instance. The holder class
      // defers building it until first use.
      return DefaultProviderModule_Companion_ProvideLocaleFactory.InstanceHolder.INSTANCE;
   }

   public static Locale provideLocale() {
      Locale locale = Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideLocale());
      return locale;
   }

   @Override
   public Locale get() {
      // Every get() calls the companion again, so the locale is not cached here.
      return provideLocale();
   }

   private static final class InstanceHolder {

      private static final DefaultProviderModule_Companion_ProvideLocaleFactory INSTANCE = new DefaultProviderModule_Companion_ProvideLocaleFactory();


   }
}
