/*
 * Turns a Feature from SendState to GatewayResponse into a MetricsSenderBoundary through
 * MetricsModule. get() pulls the feature from its provider and passes it to the static method,
 * which asks the module for the boundary and throws if it returns null. The feature type it
 * consumes is the one MetricsModule_ProvideMetricsSenderFeature supplies.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.GatewayResponse;
import io.mpos.core.common.obfuscated.SendState;
import io.mpos.feature.Feature;
import io.mpos.shared.metrics.MetricsSenderBoundary;

import javax.inject.Provider;

public final class MetricsModule_ProvideMetricsSender$mpos_coreFactory implements Factory<MetricsSenderBoundary> {
  private final MetricsModule module;

  private final Provider<Feature<SendState, GatewayResponse>> featureProvider;

  public MetricsModule_ProvideMetricsSender$mpos_coreFactory(MetricsModule module,
      Provider<Feature<SendState, GatewayResponse>> featureProvider) {
    this.module = module;
    this.featureProvider = featureProvider;
  }

  @Override
  public MetricsSenderBoundary get() {
    // The feature is fetched on every call and never stored.
    return provideMetricsSender$mpos_core(module, featureProvider.get());
  }

  public static MetricsModule_ProvideMetricsSender$mpos_coreFactory create(MetricsModule module,
      Provider<Feature<SendState, GatewayResponse>> featureProvider) {
    return new MetricsModule_ProvideMetricsSender$mpos_coreFactory(module, featureProvider);
  }

  public static MetricsSenderBoundary provideMetricsSender$mpos_core(MetricsModule instance,
      Feature<SendState, GatewayResponse> feature) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideMetricsSender$mpos_core(feature));
  }
}
