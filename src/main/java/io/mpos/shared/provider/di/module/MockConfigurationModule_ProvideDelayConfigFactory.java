/*
 * Supplies DelayConfig from MockConfigurationModule without other inputs. get() forwards to the
 * static provideDelayConfig, which calls the module and rejects null. The type matches one of the
 * two inputs of the MockDelay factory in this package.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.config.DelayConfig;

public final class MockConfigurationModule_ProvideDelayConfigFactory implements Factory<DelayConfig> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideDelayConfigFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public DelayConfig get() {
    return provideDelayConfig(module);
  }

  public static MockConfigurationModule_ProvideDelayConfigFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideDelayConfigFactory(module);
  }

  public static DelayConfig provideDelayConfig(MockConfigurationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDelayConfig());
  }
}
