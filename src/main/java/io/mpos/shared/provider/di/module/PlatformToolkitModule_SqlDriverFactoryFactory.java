/*
 * Supplies a SqlDriverFactory by resolving a PlatformToolkit from its provider and passing it to
 * the module's sqlDriverFactory method. The toolkit is fetched only when get runs, so the toolkit
 * factory runs on each get unless its provider is scoped. A null result from the module is
 * rejected with an exception in the static helper.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SqlDriverFactory;

import javax.inject.Provider;

public final class PlatformToolkitModule_SqlDriverFactoryFactory implements Factory<SqlDriverFactory> {
  private final PlatformToolkitModule module;

  private final Provider<PlatformToolkit> toolkitProvider;

  public PlatformToolkitModule_SqlDriverFactoryFactory(PlatformToolkitModule module,
      Provider<PlatformToolkit> toolkitProvider) {
    this.module = module;
    this.toolkitProvider = toolkitProvider;
  }

  public static PlatformToolkitModule_SqlDriverFactoryFactory create(PlatformToolkitModule module,
      Provider<PlatformToolkit> toolkitProvider) {
    return new PlatformToolkitModule_SqlDriverFactoryFactory(module, toolkitProvider);
  }

  /**
   * Can be called directly with an existing toolkit, skipping the provider.
   */
  public static SqlDriverFactory sqlDriverFactory(PlatformToolkitModule instance,
      PlatformToolkit toolkit) {
    return Preconditions.checkNotNullFromProvides(instance.sqlDriverFactory(toolkit));
  }

  @Override
  public SqlDriverFactory get() {
    return sqlDriverFactory(module, toolkitProvider.get());
  }
}
