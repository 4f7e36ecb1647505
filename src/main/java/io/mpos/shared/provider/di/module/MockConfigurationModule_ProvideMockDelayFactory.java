/*
 * Builds a MockDelay by passing Breakpoints and DelayConfig to MockConfigurationModule. get()
 * resolves both providers each time and forwards the values to the static provideMockDelay, which
 * calls the module and rejects a null result. The two inputs are the types supplied by the
 * breakpoints and delay config factories in this package.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.mock.Breakpoints;
import io.mpos.mock.MockDelay;
import io.mpos.shared.config.DelayConfig;

import javax.inject.Provider;

public final class MockConfigurationModule_ProvideMockDelayFactory implements Factory<MockDelay> {
  private final MockConfigurationModule module;

  private final Provider<Breakpoints> breakpointsProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  public MockConfigurationModule_ProvideMockDelayFactory(MockConfigurationModule module,
      Provider<Breakpoints> breakpointsProvider, Provider<DelayConfig> delayConfigProvider) {
    this.module = module;
    this.breakpointsProvider = breakpointsProvider;
    this.delayConfigProvider = delayConfigProvider;
  }

  @Override
  public MockDelay get() {
    // Breakpoints are resolved first, then DelayConfig, matching the module's parameter order; the
    // providers cannot be swapped because their types differ.
    return provideMockDelay(module, breakpointsProvider.get(), delayConfigProvider.get());
  }

  public static MockConfigurationModule_ProvideMockDelayFactory create(
      MockConfigurationModule module, Provider<Breakpoints> breakpointsProvider,
      Provider<DelayConfig> delayConfigProvider) {
    return new MockConfigurationModule_ProvideMockDelayFactory(module, breakpointsProvider, delayConfigProvider);
  }

  public static MockDelay provideMockDelay(MockConfigurationModule instance,
      Breakpoints breakPoints, DelayConfig delayConfig) {
    // A null MockDelay from the module ends here as a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideMockDelay(breakPoints, delayConfig));
  }
}
