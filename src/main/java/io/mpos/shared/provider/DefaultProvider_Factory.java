/*
 * Builds DefaultProvider instances for Dagger from fifteen dependencies, each held as a
 * javax.inject.Provider. The constructor and create() only store these providers, and nothing is
 * resolved until get() is called. get() resolves all fifteen in field order and hands them to
 * newInstance, which calls the DefaultProvider constructor positionally. The parameter order is
 * the same in the constructor, create(), get() and newInstance, and must match DefaultProvider's
 * own constructor. A change to the dependency list has to be made in all four places.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;

import io.mpos.core.common.obfuscated.AccessoryProcessFactory;
import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.processors.payworks.VoidQueue;
import io.mpos.shared.provider.di.component.TransactionComponent;

import java.util.concurrent.Executor;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultProvider_Factory implements Factory<DefaultProvider> {
  // The three mock providers (configuration, delay, state) are resolved alongside the real
  // services on every get(), so they must be bound even when mocking is not in use.
  private final Provider<MockConfiguration> mockConfigurationProvider;

  private final Provider<MockDelay> mockDelayProvider;

  private final Provider<MockState> mockStateProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private final Provider<PlatformToolkit> platformToolkitProvider;

  // ProviderOptions can come from DefaultProviderModule_Companion_ProvideProviderOptionsFactory in
  // this package, which derives them from an io.mpos.provider.Provider.
  private final Provider<ProviderOptions> providerOptionsProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<Executor> backgroundWorkExecutorProvider;

  private final Provider<ServiceWrapper> httpServiceWrapperProvider;

  private final Provider<FeatureToggleManager> featureToggleManagerProvider;

  // DefaultProvider receives a TransactionComponent.Builder rather than a built component.
  private final Provider<TransactionComponent.Builder> transactionComponentBuilderProvider;

  private final Provider<AccessoryProcessFactory> workflowFactoryProvider;

  private final Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider;

  private final Provider<VoidQueue> voidQueueProvider;

  // The MposDatabaseProvider binding can be satisfied by MposDatabaseProvider_Factory, which
  // constructs it from an SqlDriverFactory.
  private final Provider<MposDatabaseProvider> databaseManagerProvider;

  // The providers are stored but not resolved here, so a broken binding only surfaces when get()
  // is first called.
  public DefaultProvider_Factory(Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<MockState> mockStateProvider,
      Provider<DelayConfig> delayConfigProvider,
      Provider<PlatformToolkit> platformToolkitProvider,
      Provider<ProviderOptions> providerOptionsProvider, Provider<Profiler> profilerProvider,
      Provider<Executor> backgroundWorkExecutorProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider,
      Provider<FeatureToggleManager> featureToggleManagerProvider,
      Provider<TransactionComponent.Builder> transactionComponentBuilderProvider,
      Provider<AccessoryProcessFactory> workflowFactoryProvider,
      Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider,
      Provider<VoidQueue> voidQueueProvider,
      Provider<MposDatabaseProvider> databaseManagerProvider) {
    this.mockConfigurationProvider = mockConfigurationProvider;
    this.mockDelayProvider = mockDelayProvider;
    this.mockStateProvider = mockStateProvider;
    this.delayConfigProvider = delayConfigProvider;
    this.platformToolkitProvider = platformToolkitProvider;
    this.providerOptionsProvider = providerOptionsProvider;
    this.profilerProvider = profilerProvider;
    this.backgroundWorkExecutorProvider = backgroundWorkExecutorProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
    this.featureToggleManagerProvider = featureToggleManagerProvider;
    this.transactionComponentBuilderProvider = transactionComponentBuilderProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.metricsSenderBoundaryProvider = metricsSenderBoundaryProvider;
    this.voidQueueProvider = voidQueueProvider;
    this.databaseManagerProvider = databaseManagerProvider;
  }

  // Every call constructs a new DefaultProvider. Any sharing of one instance must come from how
  // this factory is scoped by its user.
  @Override
  public DefaultProvider get() {
    // All fifteen providers are resolved before construction, even those DefaultProvider may only
    // need later. If any Provider.get() throws, no DefaultProvider is built.
    return newInstance(mockConfigurationProvider.get(), mockDelayProvider.get(), mockStateProvider.get(), delayConfigProvider.get(), platformToolkitProvider.get(), providerOptionsProvider.get(), profilerProvider.get(), backgroundWorkExecutorProvider.get(), httpServiceWrapperProvider.get(), featureToggleManagerProvider.get(), transactionComponentBuilderProvider.get(), workflowFactoryProvider.get(), metricsSenderBoundaryProvider.get(), voidQueueProvider.get(), databaseManagerProvider.get());
  }

  public static DefaultProvider_Factory create(
      Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<MockState> mockStateProvider,
      Provider<DelayConfig> delayConfigProvider,
      Provider<PlatformToolkit> platformToolkitProvider,
      Provider<ProviderOptions> providerOptionsProvider, Provider<Profiler> profilerProvider,
      Provider<Executor> backgroundWorkExecutorProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider,
      Provider<FeatureToggleManager> featureToggleManagerProvider,
      Provider<TransactionComponent.Builder> transactionComponentBuilderProvider,
      Provider<AccessoryProcessFactory> workflowFactoryProvider,
      Provider<MetricsSenderBoundary> metricsSenderBoundaryProvider,
      Provider<VoidQueue> voidQueueProvider,
      Provider<MposDatabaseProvider> databaseManagerProvider) {
    // Arguments are forwarded in constructor order. Two swapped arguments would fail to compile
    // only where the types differ, and every type here is distinct.
    return new DefaultProvider_Factory(mockConfigurationProvider, mockDelayProvider, mockStateProvider, delayConfigProvider, platformToolkitProvider, providerOptionsProvider, profilerProvider, backgroundWorkExecutorProvider, httpServiceWrapperProvider, featureToggleManagerProvider, transactionComponentBuilderProvider, workflowFactoryProvider, metricsSenderBoundaryProvider, voidQueueProvider, databaseManagerProvider);
  }

  // Callers that already hold concrete dependencies can build a DefaultProvider here without
  // Provider wrappers. Unlike the module factories, no checkNotNullFromProvides is applied.
  public static DefaultProvider newInstance(MockConfiguration mockConfiguration, MockDelay mockDelay,
      MockState mockState, DelayConfig delayConfig, PlatformToolkit platformToolkit,
      ProviderOptions providerOptions, Profiler profiler, Executor backgroundWorkExecutor,
      ServiceWrapper httpServiceWrapper, FeatureToggleManager featureToggleManager,
      TransactionComponent.Builder transactionComponentBuilder, AccessoryProcessFactory workflowFactory,
      MetricsSenderBoundary metricsSenderBoundary, VoidQueue voidQueue,
      MposDatabaseProvider databaseManager) {
    // Positional call: the argument order must follow DefaultProvider's constructor signature.
    return new DefaultProvider(mockConfiguration, mockDelay, mockState, delayConfig, platformToolkit, providerOptions, profiler, backgroundWorkExecutor, httpServiceWrapper, featureToggleManager, transactionComponentBuilder, workflowFactory, metricsSenderBoundary, voidQueue, databaseManager);
  }
}
