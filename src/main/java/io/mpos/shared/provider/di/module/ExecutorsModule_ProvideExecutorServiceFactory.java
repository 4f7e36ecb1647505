/*
 * Supplies an Executor from ExecutorsModule.provideExecutorService(). Whatever the method name
 * suggests, the bound type is Executor, so it does not fill the ExecutorService input of the event
 * dispatcher factory.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

public final class ExecutorsModule_ProvideExecutorServiceFactory implements Factory<Executor> {
  private final ExecutorsModule module;

  public ExecutorsModule_ProvideExecutorServiceFactory(ExecutorsModule module) {
    this.module = module;
  }

  @Override
  public Executor get() {
    return provideExecutorService(module);
  }

  public static ExecutorsModule_ProvideExecutorServiceFactory create(ExecutorsModule module) {
    return new ExecutorsModule_ProvideExecutorServiceFactory(module);
  }

  public static Executor provideExecutorService(ExecutorsModule instance) {
    // A null Executor from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideExecutorService());
  }
}
