/*
 * Supplies the SchedulerGateway that MetricsModule creates. It needs no other dependency, so get()
 * goes straight to the static method, which calls the module and throws NullPointerException on a
 * null result.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.SchedulerGateway;

public final class MetricsModule_ProvideSchedulerGateway$mpos_coreFactory implements Factory<SchedulerGateway> {
  private final MetricsModule module;

  public MetricsModule_ProvideSchedulerGateway$mpos_coreFactory(MetricsModule module) {
    this.module = module;
  }

  @Override
  public SchedulerGateway get() {
    // No provider is involved; each call asks the module again.
    return provideSchedulerGateway$mpos_core(module);
  }

  public static MetricsModule_ProvideSchedulerGateway$mpos_coreFactory create(MetricsModule module) {
    return new MetricsModule_ProvideSchedulerGateway$mpos_coreFactory(module);
  }

  public static SchedulerGateway provideSchedulerGateway$mpos_core(MetricsModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideSchedulerGateway$mpos_core());
  }
}
