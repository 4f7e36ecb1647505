/*
 * Supplies the EventDispatcher by taking an ExecutorService from its provider and passing it to
 * EventDispatcherModule.provideEventDispatcher. The provideExecutor factory of the same module
 * returns this ExecutorService type. Which executor actually reaches this factory is decided by
 * whoever calls create(). The static method lets a caller with a ready executor skip the provider.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.platform.EventDispatcher;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class EventDispatcherModule_ProvideEventDispatcherFactory implements Factory<EventDispatcher> {
  private final EventDispatcherModule module;

  private final Provider<ExecutorService> executorServiceProvider;

  public EventDispatcherModule_ProvideEventDispatcherFactory(EventDispatcherModule module,
      Provider<ExecutorService> executorServiceProvider) {
    this.module = module;
    this.executorServiceProvider = executorServiceProvider;
  }

  @Override
  public EventDispatcher get() {
    // The executor is resolved only when get() runs, so an unscoped executor binding yields a
    // fresh executor for each dispatcher built.
    return provideEventDispatcher(module, executorServiceProvider.get());
  }

  public static EventDispatcherModule_ProvideEventDispatcherFactory create(
      EventDispatcherModule module, Provider<ExecutorService> executorServiceProvider) {
    return new EventDispatcherModule_ProvideEventDispatcherFactory(module, executorServiceProvider);
  }

  public static EventDispatcher provideEventDispatcher(EventDispatcherModule instance,
      ExecutorService executorService) {
    // A null dispatcher from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideEventDispatcher(executorService));
  }
}
