/*
 * Supplies Breakpoints from MockConfigurationModule with no further inputs. get() delegates to the
 * static provideBreakPoints, which calls the module and turns a null result into a
 * NullPointerException.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.mock.Breakpoints;

public final class MockConfigurationModule_ProvideBreakPointsFactory implements Factory<Breakpoints> {
  private final MockConfigurationModule module;

  public MockConfigurationModule_ProvideBreakPointsFactory(MockConfigurationModule module) {
    this.module = module;
  }

  @Override
  public Breakpoints get() {
    // The module is asked on every call; whether the same object comes back is up to the module.
    return provideBreakPoints(module);
  }

  public static MockConfigurationModule_ProvideBreakPointsFactory create(
      MockConfigurationModule module) {
    return new MockConfigurationModule_ProvideBreakPointsFactory(module);
  }

  public static Breakpoints provideBreakPoints(MockConfigurationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBreakPoints());
  }
}
