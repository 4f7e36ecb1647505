/*
 * Supplies the ExecutorService from EventDispatcherModule.provideExecutor(), which takes no
 * inputs. This is the type the event dispatcher factory needs as its input. The static
 * provideExecutor lets callers skip the factory object.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ExecutorService;

public final class EventDispatcherModule_ProvideExecutorFactory implements Factory<ExecutorService> {
  private final EventDispatcherModule module;

  public EventDispatcherModule_ProvideExecutorFactory(EventDispatcherModule module) {
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    return provideExecutor(module);
  }

  public static EventDispatcherModule_ProvideExecutorFactory create(EventDispatcherModule module) {
    return new EventDispatcherModule_ProvideExecutorFactory(module);
  }

  public static ExecutorService provideExecutor(EventDispatcherModule instance) {
    // Null from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideExecutor());
  }
}
