/*
 * Supplies MockConfiguration from MockConfigurationModule with no inputs. get() calls the static
 * provideMockConfiguration, which asks the module and throws NullPointerException if the module
 * returns null.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.mock.MockConfiguration;

public final class MockConfigurationModule_ProvideMockConfigurationFactory implements Factory<MockConfiguration> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideMockConfigurationFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public MockConfiguration get() {
    // Nothing is stored, so each call reaches the module again.
    return provideMockConfiguration(module);
  }

  public static MockConfigurationModule_ProvideMockConfigurationFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideMockConfigurationFactory(module);
  }

  public static MockConfiguration provideMockConfiguration(MockConfigurationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMockConfiguration());
  }
}
