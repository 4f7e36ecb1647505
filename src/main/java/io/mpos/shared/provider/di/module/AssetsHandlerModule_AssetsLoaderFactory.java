/*
 * Supplies the AssetsLoader by calling AssetsHandlerModule.assetsLoader(), which takes no inputs;
 * the AssetsHandler factory beside it takes this type as its loader. The factory keeps no result,
 * so each get() asks the module again.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.platform.AssetsLoader;

public final class AssetsHandlerModule_AssetsLoaderFactory implements Factory<AssetsLoader> {
  private final AssetsHandlerModule module;

  public AssetsHandlerModule_AssetsLoaderFactory(AssetsHandlerModule module) {
    this.module = module;
  }

  @Override
  public AssetsLoader get() {
    return assetsLoader(module);
  }

  public static AssetsLoader assetsLoader(AssetsHandlerModule instance) {
    // A null result from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.assetsLoader());
  }

  public static AssetsHandlerModule_AssetsLoaderFactory create(AssetsHandlerModule module) {
    return new AssetsHandlerModule_AssetsLoaderFactory(module);
  }
}
