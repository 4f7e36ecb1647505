/*
 * Supplies a LegacyOfflineStorageManager through Dagger's Factory interface: get() resolves a
 * DefaultProvider and passes it to DefaultProviderModule.Companion.provideStorageManager.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.storage.LegacyOfflineStorageManager;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultProviderModule_Companion_ProvideStorageManagerFactory implements Factory<LegacyOfflineStorageManager> {
  private final Provider<DefaultProvider> defaultProvider;

  public DefaultProviderModule_Companion_ProvideStorageManagerFactory(
      Provider<DefaultProvider> defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public LegacyOfflineStorageManager get() {
    return provideStorageManager(defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideStorageManagerFactory create(
      Provider<DefaultProvider> defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideStorageManagerFactory(defaultProvider);
  }

  public static LegacyOfflineStorageManager provideStorageManager(DefaultProvider defaultProvider) {
    // checkNotNullFromProvides throws a NullPointerException when the companion returns null, so a
    // missing storage manager fails at this point instead of where it is used.
    return Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideStorageManager(defaultProvider));
  }
}
