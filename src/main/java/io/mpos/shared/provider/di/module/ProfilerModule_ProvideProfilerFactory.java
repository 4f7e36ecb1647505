/*
 * Supplies a Profiler by calling the module's provideProfiler, which takes no further
 * dependencies, on every get call; a null result from the module raises an exception instead of
 * being returned.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.helper.Profiler;

public final class ProfilerModule_ProvideProfilerFactory implements Factory<Profiler> {
  private final ProfilerModule module;

  public ProfilerModule_ProvideProfilerFactory(ProfilerModule module) {
    this.module = module;
  }

  public static ProfilerModule_ProvideProfilerFactory create(ProfilerModule module) {
    return new ProfilerModule_ProvideProfilerFactory(module);
  }

  /**
   * Static form used by get; it performs the null check on the module's result.
   */
  public static Profiler provideProfiler(ProfilerModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideProfiler());
  }

  @Override
  public Profiler get() {
    return provideProfiler(module);
  }
}
