/*
 * Supplies a MainScopeProvider from EventDispatcherModule.provideCoroutineScopes(), which takes no
 * inputs. The factory holds only the module, so each get() calls that module method again; whether
 * one scope object is shared depends on how the component wraps this factory.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.platform.MainScopeProvider;

public final class EventDispatcherModule_ProvideCoroutineScopesFactory implements Factory<MainScopeProvider> {
  private final EventDispatcherModule module;

  public EventDispatcherModule_ProvideCoroutineScopesFactory(EventDispatcherModule module) {
    this.module = module;
  }

  @Override
  public MainScopeProvider get() {
    return provideCoroutineScopes(module);
  }

  public static EventDispatcherModule_ProvideCoroutineScopesFactory create(
      EventDispatcherModule module) {
    return new EventDispatcherModule_ProvideCoroutineScopesFactory(module);
  }

  public static MainScopeProvider provideCoroutineScopes(EventDispatcherModule instance) {
    // A null MainScopeProvider from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideCoroutineScopes());
  }
}
