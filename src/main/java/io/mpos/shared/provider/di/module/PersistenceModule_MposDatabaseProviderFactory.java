/*
 * Supplies MposDatabaseProvider by handing a PlatformToolkit to PersistenceModule. get() resolves
 * the toolkit provider on each call and passes the toolkit to the static mposDatabaseProvider,
 * which calls the module and throws NullPointerException if it returns null. The create method and
 * the constructor build the factory the same way.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.provider.MposDatabaseProvider;

import javax.inject.Provider;

public final class PersistenceModule_MposDatabaseProviderFactory implements Factory<MposDatabaseProvider> {
  private final PersistenceModule module;

  private final Provider<PlatformToolkit> platformToolkitProvider;

  public PersistenceModule_MposDatabaseProviderFactory(PersistenceModule module,
      Provider<PlatformToolkit> platformToolkitProvider) {
    this.module = module;
    this.platformToolkitProvider = platformToolkitProvider;
  }

  @Override
  public MposDatabaseProvider get() {
    // The toolkit is fetched on every call, so this class keeps no MposDatabaseProvider between
    // calls.
    return mposDatabaseProvider(module, platformToolkitProvider.get());
  }

  public static PersistenceModule_MposDatabaseProviderFactory create(PersistenceModule module,
      Provider<PlatformToolkit> platformToolkitProvider) {
    return new PersistenceModule_MposDatabaseProviderFactory(module, platformToolkitProvider);
  }

  public static MposDatabaseProvider mposDatabaseProvider(PersistenceModule instance,
      PlatformToolkit platformToolkit) {
    return Preconditions.checkNotNullFromProvides(instance.mposDatabaseProvider(platformToolkit));
  }
}
