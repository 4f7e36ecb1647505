/*
 * Supplies the Feature from SendState to GatewayResponse by combining a SchedulerGateway and a
 * MetricsBackendGateway in MetricsModule. It sits between the other metrics factories here: its
 * inputs match the types the scheduler and backend gateway factories return, and its output is the
 * type the metrics sender factory consumes. get() resolves both providers on each call and
 * delegates to the static method, which calls the module and rejects null.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.GatewayResponse;
import io.mpos.core.common.obfuscated.MetricsBackendGateway;
import io.mpos.core.common.obfuscated.SchedulerGateway;
import io.mpos.core.common.obfuscated.SendState;
import io.mpos.feature.Feature;

import javax.inject.Provider;

public final class MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory implements Factory<Feature<SendState, GatewayResponse>> {
  private final MetricsModule module;

  private final Provider<SchedulerGateway> schedulerGatewayProvider;

  private final Provider<MetricsBackendGateway> backendGatewayProvider;

  public MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory(MetricsModule module,
      Provider<SchedulerGateway> schedulerGatewayProvider,
      Provider<MetricsBackendGateway> backendGatewayProvider) {
    this.module = module;
    this.schedulerGatewayProvider = schedulerGatewayProvider;
    this.backendGatewayProvider = backendGatewayProvider;
  }

  @Override
  public Feature<SendState, GatewayResponse> get() {
    // The scheduler gateway is resolved before the backend gateway because Java evaluates
    // arguments left to right; neither is cached.
    return provideMetricsSenderFeature$mpos_core(module, schedulerGatewayProvider.get(), backendGatewayProvider.get());
  }

  public static MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory create(
      MetricsModule module, Provider<SchedulerGateway> schedulerGatewayProvider,
      Provider<MetricsBackendGateway> backendGatewayProvider) {
    return new MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory(module, schedulerGatewayProvider, backendGatewayProvider);
  }

  public static Feature<SendState, GatewayResponse> provideMetricsSenderFeature$mpos_core(
      MetricsModule instance, SchedulerGateway schedulerGateway,
      MetricsBackendGateway backendGateway) {
    // Throws NullPointerException instead of handing out a null feature.
    return Preconditions.checkNotNullFromProvides(instance.provideMetricsSenderFeature$mpos_core(schedulerGateway, backendGateway));
  }
}
