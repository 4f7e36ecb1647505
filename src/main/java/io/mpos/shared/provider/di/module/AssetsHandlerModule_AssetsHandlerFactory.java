/*
 * Supplies an AssetsHandler to Dagger by resolving an AssetsLoader from the held provider and
 * passing it to AssetsHandlerModule.assetsHandler. get() and the static assetsHandler method share
 * that one path, so code that already holds a loader can call the static method directly. create()
 * only wraps its arguments in a new factory.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.platform.AssetsLoader;
import io.mpos.shared.helper.AssetsHandler;

import javax.inject.Provider;

public final class AssetsHandlerModule_AssetsHandlerFactory implements Factory<AssetsHandler> {
  private final AssetsHandlerModule module;

  private final Provider<AssetsLoader> assetsLoaderProvider;

  public AssetsHandlerModule_AssetsHandlerFactory(
      AssetsHandlerModule module, Provider<AssetsLoader> assetsLoaderProvider) {
    this.module = module;
    this.assetsLoaderProvider = assetsLoaderProvider;
  }

  @Override
  public AssetsHandler get() {
    return assetsHandler(module, assetsLoaderProvider.get());
  }

  public static AssetsHandler assetsHandler(AssetsHandlerModule instance,
      AssetsLoader assetsLoader) {
    // If the module returns null, checkNotNullFromProvides throws a NullPointerException instead
    // of passing null on.
    return Preconditions.checkNotNullFromProvides(instance.assetsHandler(assetsLoader));
  }

  public static AssetsHandlerModule_AssetsHandlerFactory create(AssetsHandlerModule module,
      Provider<AssetsLoader> assetsLoaderProvider) {
    return new AssetsHandlerModule_AssetsHandlerFactory(module, assetsLoaderProvider);
  }
}
