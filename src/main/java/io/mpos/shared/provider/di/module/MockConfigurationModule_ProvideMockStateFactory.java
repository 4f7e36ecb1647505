/*
 * Supplies MockState from MockConfigurationModule with no inputs. get() delegates to the static
 * provideMockState, which calls the module on each request and throws NullPointerException if the
 * module returns null.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.mock.MockState;

public final class MockConfigurationModule_ProvideMockStateFactory implements Factory<MockState> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideMockStateFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public MockState get() {
    return provideMockState(module);
  }

  public static MockConfigurationModule_ProvideMockStateFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideMockStateFactory(module);
  }

  public static MockState provideMockState(MockConfigurationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMockState());
  }
}
