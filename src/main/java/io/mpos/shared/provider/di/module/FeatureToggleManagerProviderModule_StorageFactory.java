/*
 * Supplies the feature toggle Storage from FeatureToggleManagerProviderModule.storage(), which
 * takes no inputs. The manager provider factory of the same module takes this Storage type as its
 * last argument.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.featuretoggles.Storage;

public final class FeatureToggleManagerProviderModule_StorageFactory implements Factory<Storage> {
  private final FeatureToggleManagerProviderModule module;

  public FeatureToggleManagerProviderModule_StorageFactory(FeatureToggleManagerProviderModule module) {
    this.module = module;
  }

  @Override
  public Storage get() {
    return storage(module);
  }

  public static FeatureToggleManagerProviderModule_StorageFactory create(
      FeatureToggleManagerProviderModule module) {
    return new FeatureToggleManagerProviderModule_StorageFactory(module);
  }

  public static Storage storage(FeatureToggleManagerProviderModule instance) {
    // A null Storage is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.storage());
  }
}
