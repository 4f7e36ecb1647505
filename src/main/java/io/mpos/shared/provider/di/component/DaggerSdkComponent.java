/*
 * Wires the SDK's object graph. A root component creates the shared services (HTTP stack, feature
 * toggles, metrics, mock configuration, memory caches, void queue) and exposes them to child
 * components that are built on demand. Builder.build fills in default modules, requires an
 * SdkBuildType and runs initialize, which assigns the provider fields in dependency order and
 * closes a loop around the HTTP service wrapper with a DelegateFactory.
 * DefaultProviderComponentImpl adds provider-level services and closes a second loop around
 * DefaultProvider; transaction and periodical-update components hang off it, while
 * PaymentFeatureComponentImpl hangs off the root with merchant credentials. Providers wrapped in
 * DoubleCheck keep one instance per component object, while unwrapped providers and the direct
 * helper methods call their modules again on every request.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.GatewayResponse;
import io.mpos.core.common.obfuscated.SendState;
import io.mpos.core.common.obfuscated.MetricsBackendGateway;
import io.mpos.core.common.obfuscated.SchedulerGateway;
import io.mpos.core.common.obfuscated.PaymentDetails2;
import io.mpos.core.common.obfuscated.TransactionRequest3;
import io.mpos.core.common.obfuscated.PaymentFeature;
import io.mpos.core.common.obfuscated.TerminalGateway;
import io.mpos.core.common.obfuscated.TerminalGateway2;
import io.mpos.core.common.obfuscated.ProviderFactory;
import io.mpos.core.common.obfuscated.AccountProcessorFactoryImpl;
import io.mpos.core.common.obfuscated.AccountProcessorProvider;
import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.core.common.obfuscated.PayworksBackendApi;
import io.mpos.core.common.obfuscated.HttpServiceFactory;
import io.mpos.core.common.obfuscated.AccessoryOperations;
import io.mpos.core.common.obfuscated.ProviderModeUrlsFactory;
import io.mpos.core.common.obfuscated.AccessoryProcessFactory;
import io.mpos.core.common.obfuscated.AccessoryProcessFactoryProvider;
import io.mpos.core.common.obfuscated.TransactionWorkflowModule;
import io.mpos.core.common.obfuscated.TransactionPhaseFactoryProvider;
import io.mpos.core.common.obfuscated.PaymentWorkflowFactory;
import io.mpos.core.common.obfuscated.InstanceAuthenticationProcessFactory;
import io.mpos.core.common.obfuscated.AuthenticationProcessCreator;
import io.mpos.core.common.obfuscated.AccessoryUpdateCheckWorkflowFactory;
import io.mpos.core.common.obfuscated.ProcessStartFactoryInstance;
import io.mpos.core.common.obfuscated.AccessoryUpdateCheckWorkflow_Factory;
import io.mpos.core.common.obfuscated.PaymentAccessoryWorkflowFactory;
import io.mpos.core.common.obfuscated.AccessoryWorkflowFactoryImpl;
import io.mpos.core.common.obfuscated.AccessoryWorkflowProvider;
import io.mpos.core.common.obfuscated.AccessoryUpdateDelegateWorkflowFactory;
import io.mpos.core.common.obfuscated.AccessoryUpdateWorkflowFactoryImpl;
import io.mpos.core.common.obfuscated.AccessoryUpdateWorkflowProviders;
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.core.common.obfuscated.PaymentWorkflow;
import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflow;
import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflowFactory;
import io.mpos.core.common.obfuscated.OfflineAccessoryUpdateFactory;
import io.mpos.core.common.obfuscated.WorkflowModuleProvider;
import io.mpos.core.common.obfuscated.OfflineStartFactory;
import io.mpos.core.common.obfuscated.TransactionStateFactory;
import io.mpos.core.common.obfuscated.TransactionStateFactoryFactory;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommonFactory;
import io.mpos.core.common.obfuscated.PaymentUsMagstripeChargeWorkflow;
import io.mpos.core.common.obfuscated.PaymentUsMagstripeChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentUsMagstripeRefundWorkflow;
import io.mpos.core.common.obfuscated.TransactionWorkflowProvider;
import io.mpos.core.common.obfuscated.ChargeRefundWorkflow;
import io.mpos.core.common.obfuscated.ChargeRefundWorkflowProvider;
import io.mpos.core.common.obfuscated.RefundWorkflowSelector;
import io.mpos.core.common.obfuscated.RefundWorkflowProvider;
import io.mpos.core.common.obfuscated.PaymentAccessoryOperations;
import io.mpos.core.common.obfuscated.OfflineConfigurationLoader;
import io.mpos.core.common.obfuscated.OfflineConfigurationLoaderProvider;
import io.mpos.core.common.obfuscated.ProcessorFactory;
import io.mpos.core.common.obfuscated.PaymentWorkflowFactoryProvider;
import io.mpos.core.common.obfuscated.FullEmvPaymentWorkflow_Factory;
import io.mpos.core.common.obfuscated.MagstripeChargeWorkflow;
import io.mpos.core.common.obfuscated.MagstripeChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.ParamsAwareFactory;
import io.mpos.core.common.obfuscated.RefundWorkflowFactoryProvider;
import io.mpos.core.common.obfuscated.TransactionHandlerFactory;
import io.mpos.core.common.obfuscated.PaymentMotoWorkflow;
import io.mpos.core.common.obfuscated.PaymentMotoWorkflow_Factory;
import io.mpos.core.common.obfuscated.PaymentOfflineIccChargeWorkflow;
import io.mpos.core.common.obfuscated.PaymentOfflineIccChargeWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentQuickChipIccRefundWorkflow;
import io.mpos.core.common.obfuscated.PaymentQuickChipIccRefundWorkflowFactory;
import io.mpos.core.common.obfuscated.PaymentAccessoryDisplay;
import io.mpos.core.common.obfuscated.TransactionDisplayPresenter;
import io.mpos.core.common.obfuscated.TransactionDisplayPresenterFactory;
import io.mpos.core.common.obfuscated.PaymentSchemeResolverFactory;
import io.mpos.externallogger.ExternalLogsUploader;
import io.mpos.feature.Feature;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.featuretoggles.Storage;
import io.mpos.mock.Breakpoints;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.network.jwt.DefaultJwtTokenRepository;
import io.mpos.network.jwt.DefaultJwtTokenRepository_Factory;
import io.mpos.network.jwt.JwtAuthenticationInterceptor;
import io.mpos.network.jwt.JwtAuthenticationInterceptor_Factory;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.MainScopeProvider;
import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SqlDriverFactory;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.helper.SdkBuildType;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory;
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory_Impl;
import io.mpos.shared.network.services.ForceVoidTransactionService_Factory;
import io.mpos.shared.processors.AccountProcessorFactory;
import io.mpos.shared.processors.AccountProcessorFactory_Impl;
import io.mpos.shared.processors.AccountProcessor_Factory;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.payworks.VoidQueue;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideImageHelperFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideLocaleFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideProviderOptionsFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideStorageManagerFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideTransactionProcessorFactory;
import io.mpos.shared.provider.DefaultProviderModule_Companion_ProvideWhitelistCacheFactory;
import io.mpos.shared.provider.DefaultProvider_Factory;
import io.mpos.shared.provider.MposDatabaseProvider;
import io.mpos.shared.provider.MposDatabaseProvider_Factory;
import io.mpos.shared.provider.ProcessorModule;
import io.mpos.shared.provider.ProcessorModule_AbstractTransactionProcessorFactory;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.provider.di.module.AssetsHandlerModule;
import io.mpos.shared.provider.di.module.AssetsHandlerModule_AssetsHandlerFactory;
import io.mpos.shared.provider.di.module.AssetsHandlerModule_AssetsLoaderFactory;
import io.mpos.shared.provider.di.module.CachesModule;
import io.mpos.shared.provider.di.module.CachesModule_FeatureToggleOverrideMemCacheFactory;
import io.mpos.shared.provider.di.module.CachesModule_MerchantMemCacheFactory;
import io.mpos.shared.provider.di.module.DeviceInformationModule;
import io.mpos.shared.provider.di.module.DeviceInformationModule_DeviceInformationFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideCoroutineScopesFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideEventDispatcherFactory;
import io.mpos.shared.provider.di.module.EventDispatcherModule_ProvideExecutorFactory;
import io.mpos.shared.provider.di.module.ExecutorsModule;
import io.mpos.shared.provider.di.module.ExecutorsModule_ProvideExecutorServiceFactory;
import io.mpos.shared.provider.di.module.ExternalLogsUploaderModule;
import io.mpos.shared.provider.di.module.ExternalLogsUploaderModule_ExternalLogsUploaderFactory;
import io.mpos.shared.provider.di.module.FeatureToggleManagerModule;
import io.mpos.shared.provider.di.module.FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory;
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule;
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory;
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule_StorageFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_HttpServiceWrapperFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_InterceptorsFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule_ProvideOkHttpClientFactory;
import io.mpos.shared.provider.di.module.MetricsModule;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideMetricsSender$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MetricsModule_ProvideSchedulerGateway$mpos_coreFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideBreakPointsFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideDelayConfigFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideMockConfigurationFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideMockDelayFactory;
import io.mpos.shared.provider.di.module.MockConfigurationModule_ProvideMockStateFactory;
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule;
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory;
import io.mpos.shared.provider.di.module.PeriodicalUpdatePluginModule_TransactionPluginFactory;
import io.mpos.shared.provider.di.module.PeriodicalUpdateRunnerModule;
import io.mpos.shared.provider.di.module.PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory;
import io.mpos.shared.provider.di.module.PlatformToolkitModule;
import io.mpos.shared.provider.di.module.PlatformToolkitModule_PlatformToolkitFactory;
import io.mpos.shared.provider.di.module.PlatformToolkitModule_SqlDriverFactoryFactory;
import io.mpos.shared.provider.di.module.ProfilerModule;
import io.mpos.shared.provider.di.module.ProfilerModule_ProvideProfilerFactory;
import io.mpos.shared.provider.di.module.VoidQueueModule;
import io.mpos.shared.provider.di.module.VoidQueueModule_VoidQueueFactory;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider_Factory;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.updatecheck.ExecutorConfig;
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner;
import io.mpos.shared.workflows.DefaultTransactionWorkflow;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory_Impl;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflow_Factory;
import io.mpos.transactionprovider.TransactionProvider;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Root component. Each Provider field below is assigned once, in initialize. Nested component
 * classes read these fields directly through their sdkComponent reference instead of going through
 * the public accessors.
 */
public final class DaggerSdkComponent implements SdkComponent {
  /**
   * Self-reference handed to every child builder and child component. It always equals this, so a
   * child's sdkComponent.someProvider is this object's field.
   */
  private final DaggerSdkComponent sdkComponent = this;

  /**
   * Cached per root component. It is built from both memory caches, the build type, the backend
   * API and toggle storage. The JWT interceptor and each DefaultProviderComponentImpl's
   * FeatureToggleManager both read it.
   */
  private Provider<FeatureToggleManagerProvider> provideFeatureToggleManagerProvider;

  private Provider<MockConfiguration> provideMockConfigurationProvider;

  /**
   * Breakpoints and delay config are cached on their own and are also the two inputs of the cached
   * MockDelay, so all three share the same underlying objects.
   */
  private Provider<Breakpoints> provideBreakPointsProvider;

  private Provider<DelayConfig> provideDelayConfigProvider;

  private Provider<MockDelay> provideMockDelayProvider;

  private Provider<MockState> provideMockStateProvider;

  private Provider<DeviceInformation> deviceInformationProvider;

  private Provider<AssetsLoader> assetsLoaderProvider;

  /**
   * Not wrapped in DoubleCheck. Each get() goes back to the module, together with a fresh executor
   * request from provideExecutorProvider.
   */
  private Provider<EventDispatcher> provideEventDispatcherProvider;

  private Provider<ExecutorService> provideExecutorProvider;

  private Provider<Profiler> provideProfilerProvider;

  /**
   * Plain value kept beside its provider, because platformToolkit() builds the toolkit by direct
   * call and needs the value rather than a Provider.
   */
  private final SdkBuildType sdkBuildType;

  private Provider<SdkBuildType> sdkBuildTypeProvider;

  private Provider<AssetsHandler> assetsHandlerProvider;

  /**
   * Starts as an empty DelegateFactory and only receives its real, cached provider at the end of
   * the HTTP wiring in initialize. Until then, calling get() on it fails.
   */
  private Provider<ServiceWrapper> httpServiceWrapperProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<DefaultJwtTokenRepository> defaultJwtTokenRepositoryProvider;

  private Provider<JwtAuthenticationInterceptor> jwtAuthenticationInterceptorProvider;

  /**
   * One merchant-secret cache per root component. The feature toggle provider, the metrics backend
   * gateway and every PaymentFeatureComponentImpl's gateway and transaction provider all receive
   * this same provider.
   */
  private Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  private Provider<MemoryCache<FeatureToggle, Boolean>> featureToggleOverrideMemCacheProvider;

  private Provider<Storage> storageProvider;

  /**
   * Held as concrete factory types because each is only used to build the factory wrapper stored
   * in the next field, which is what accountProcessor() hands out.
   */
  private AccountProcessorProvider payworksAccountProcessorProvider;

  private Provider<ProviderFactory> payworksAccountProcessorFactoryProvider;

  private AccountProcessor_Factory accountProcessorProvider;

  private Provider<AccountProcessorFactory> accountProcessorFactoryProvider;

  /**
   * Metrics chain: scheduler gateway and backend gateway feed the sender feature, which feeds the
   * MetricsSenderBoundary. Every link is cached, so the sender keeps one gateway pair.
   */
  private Provider<SchedulerGateway> provideSchedulerGateway$mpos_coreProvider;

  private Provider<MetricsBackendGateway> provideMetricsBackendGateway$mpos_coreProvider;

  private Provider<Feature<SendState, GatewayResponse>> provideMetricsSenderFeature$mpos_coreProvider;

  private Provider<MetricsSenderBoundary> provideMetricsSender$mpos_coreProvider;

  /**
   * Force-void service factory, wrapped into ForceVoidTransactionServiceFactory. The cached void
   * queue is its only consumer inside this component, apart from the public accessor.
   */
  private ForceVoidTransactionService_Factory forceVoidTransactionServiceProvider;

  private Provider<ForceVoidTransactionServiceFactory> forceVoidTransactionServiceFactoryProvider;

  private Provider<List<Interceptor>> interceptorsProvider;

  /**
   * Not cached itself. Only the cached backend API wrapper created from it is handed on, so in
   * practice it is requested once through that path.
   */
  private Provider<PayworksBackendApi> payworksBackendApiProvider;

  private Provider<SdkBackendApi> provideBackendApi$mpos_coreProvider;

  /**
   * Cached void queue. The same instance goes to every DefaultProvider built from this root and to
   * voidQueue().
   */
  private Provider<VoidQueue> voidQueueProvider;

  /**
   * The toolkit, SQL driver factory and database provider are all unscoped here. Each get() along
   * this chain asks the platform toolkit module again.
   */
  private Provider<PlatformToolkit> platformToolkitProvider;

  private Provider<SqlDriverFactory> sqlDriverFactoryProvider;

  private Provider<MposDatabaseProvider> mposDatabaseProvider;

  /**
   * Both plugins are cached on the root, so every DefaultTransactionProvider and every
   * PeriodicalUpdateRunner receives the same two plugin objects.
   */
  private Provider<TransactionPlugin> transactionPluginProvider;

  private Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPlugin$mpos_coreProvider;

  /**
   * Coroutine scope provider, cached and shared by every DefaultTransactionProvider and every
   * payment-feature TransactionProvider.
   */
  private Provider<MainScopeProvider> provideCoroutineScopesProvider;

  /**
   * These three modules are kept as fields because platformToolkit(), eventDispatcher(),
   * sqlDriverFactory() and externalLogsUploader() call their module methods directly after
   * construction. The other modules live only inside the factories built in initialize.
   */
  private final PlatformToolkitModule platformToolkitModule;

  private final EventDispatcherModule eventDispatcherModule;

  private final ExternalLogsUploaderModule externalLogsUploaderModule;

  /**
   * Reached only from Builder.build, which has already replaced missing modules with defaults and
   * checked sdkBuildType, so no argument here is null.
   */
  private DaggerSdkComponent(MockConfigurationModule mockConfigurationModuleParam,
      MetricsModule metricsModuleParam, ProfilerModule profilerModuleParam,
      PlatformToolkitModule platformToolkitModuleParam,
      DeviceInformationModule deviceInformationModuleParam,
      AssetsHandlerModule assetsHandlerModuleParam,
      HttpServiceWrapperModule httpServiceWrapperModuleParam,
      EventDispatcherModule eventDispatcherModuleParam,
      ExternalLogsUploaderModule externalLogsUploaderModuleParam,
      PeriodicalUpdatePluginModule periodicalUpdatePluginModuleParam,
      CachesModule cachesModuleParam,
      FeatureToggleManagerProviderModule featureToggleManagerProviderModuleParam,
      VoidQueueModule voidQueueModuleParam, SdkBuildType sdkBuildTypeParam) {
    // The direct-call fields are stored first. initialize then wires the providers from the
    // parameters rather than from these fields.
    this.platformToolkitModule = platformToolkitModuleParam;
    this.eventDispatcherModule = eventDispatcherModuleParam;
    this.sdkBuildType = sdkBuildTypeParam;
    this.externalLogsUploaderModule = externalLogsUploaderModuleParam;
    initialize(mockConfigurationModuleParam, metricsModuleParam, profilerModuleParam, platformToolkitModuleParam, deviceInformationModuleParam, assetsHandlerModuleParam, httpServiceWrapperModuleParam, eventDispatcherModuleParam, externalLogsUploaderModuleParam, periodicalUpdatePluginModuleParam, cachesModuleParam, featureToggleManagerProviderModuleParam, voidQueueModuleParam, sdkBuildTypeParam);

  }

  /**
   * Entry point. Set sdkBuildType on the returned builder, optionally override modules, then call
   * build().
   */
  public static SdkComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new event dispatcher on every call, with an executor freshly obtained from the
   * module. Used only by platformToolkit(), mirroring what provideEventDispatcherProvider does.
   */
  private EventDispatcher eventDispatcher() {
    return EventDispatcherModule_ProvideEventDispatcherFactory.provideEventDispatcher(eventDispatcherModule, EventDispatcherModule_ProvideExecutorFactory.provideExecutor(eventDispatcherModule));
  }

  /**
   * Assignment order matters. Each create(...) call captures the current value of the provider
   * fields it is given, so a field used before its own assignment line would be captured as null
   * and fail only later, on get(). The raw Provider casts below need the unchecked suppression.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final MockConfigurationModule mockConfigurationModuleParam,
      final MetricsModule metricsModuleParam, final ProfilerModule profilerModuleParam,
      final PlatformToolkitModule platformToolkitModuleParam,
      final DeviceInformationModule deviceInformationModuleParam,
      final AssetsHandlerModule assetsHandlerModuleParam,
      final HttpServiceWrapperModule httpServiceWrapperModuleParam,
      final EventDispatcherModule eventDispatcherModuleParam,
      final ExternalLogsUploaderModule externalLogsUploaderModuleParam,
      final PeriodicalUpdatePluginModule periodicalUpdatePluginModuleParam,
      final CachesModule cachesModuleParam,
      final FeatureToggleManagerProviderModule featureToggleManagerProviderModuleParam,
      final VoidQueueModule voidQueueModuleParam, final SdkBuildType sdkBuildTypeParam) {
    // The assets loader is assigned first because the assets handler, the account processor
    // provider and the platform toolkit all capture it.
    this.assetsLoaderProvider = DoubleCheck.provider(AssetsHandlerModule_AssetsLoaderFactory.create(assetsHandlerModuleParam));
    this.provideMockConfigurationProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockConfigurationFactory.create(mockConfigurationModuleParam));
    this.provideBreakPointsProvider = DoubleCheck.provider(MockConfigurationModule_ProvideBreakPointsFactory.create(mockConfigurationModuleParam));
    this.provideDelayConfigProvider = DoubleCheck.provider(MockConfigurationModule_ProvideDelayConfigFactory.create(mockConfigurationModuleParam));
    // Depends on the breakpoint and delay-config providers assigned on the two lines above. Moving
    // this line above them would pass null providers into the factory.
    this.provideMockDelayProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockDelayFactory.create(mockConfigurationModuleParam, provideBreakPointsProvider, provideDelayConfigProvider));
    this.deviceInformationProvider = DoubleCheck.provider(DeviceInformationModule_DeviceInformationFactory.create(deviceInformationModuleParam));
    this.provideProfilerProvider = DoubleCheck.provider(ProfilerModule_ProvideProfilerFactory.create(profilerModuleParam));
    // InstanceFactory wraps the value that is already set. It rejects null, which Builder.build
    // has ruled out by its requirement check.
    this.sdkBuildTypeProvider = InstanceFactory.create(sdkBuildTypeParam);
    this.assetsHandlerProvider = DoubleCheck.provider(AssetsHandlerModule_AssetsHandlerFactory.create(assetsHandlerModuleParam, assetsLoaderProvider));
    // Extra interceptors come from the HTTP module and are cached. The OkHttp client consumes them
    // together with the JWT interceptor.
    this.interceptorsProvider = DoubleCheck.provider(HttpServiceWrapperModule_InterceptorsFactory.create(httpServiceWrapperModuleParam));
    this.defaultJwtTokenRepositoryProvider = DoubleCheck.provider(DefaultJwtTokenRepository_Factory.create());
    this.merchantMemCacheProvider = DoubleCheck.provider(CachesModule_MerchantMemCacheFactory.create(cachesModuleParam));
    // The override cache also receives the build-type provider assigned at 351, so that line must
    // stay above this one.
    this.featureToggleOverrideMemCacheProvider = DoubleCheck.provider(CachesModule_FeatureToggleOverrideMemCacheFactory.create(cachesModuleParam, sdkBuildTypeProvider));
    // Placeholder for the HTTP service wrapper. The backend API, the account processor and the
    // force-void service capture it before the real wrapper exists. It is filled at the
    // setDelegate call below.
    this.httpServiceWrapperProvider = new DelegateFactory<ServiceWrapper>();
    // Captures the still-empty wrapper placeholder together with device information and the
    // provider-mode URL factory. This is legal because nothing calls get() during initialize.
    this.payworksBackendApiProvider = HttpServiceFactory.create(httpServiceWrapperProvider, deviceInformationProvider, ProviderModeUrlsFactory.getInstance());
    this.provideBackendApi$mpos_coreProvider = DoubleCheck.provider(HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory.create(httpServiceWrapperModuleParam, payworksBackendApiProvider));
    this.storageProvider = DoubleCheck.provider(FeatureToggleManagerProviderModule_StorageFactory.create(featureToggleManagerProviderModuleParam));
    // The feature toggle manager provider needs the backend API, which leads back to the HTTP
    // service wrapper. That is one edge of the loop the placeholder breaks.
    this.provideFeatureToggleManagerProvider = DoubleCheck.provider(FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory.create(featureToggleManagerProviderModuleParam, merchantMemCacheProvider, featureToggleOverrideMemCacheProvider, sdkBuildTypeProvider, provideBackendApi$mpos_coreProvider, storageProvider));
    // The raw cast makes the concrete token repository provider fit the interceptor factory's
    // parameter type. The interceptor depends on the feature toggle provider and therefore,
    // indirectly, on the HTTP service wrapper.
    this.jwtAuthenticationInterceptorProvider = DoubleCheck.provider(JwtAuthenticationInterceptor_Factory.create((Provider) defaultJwtTokenRepositoryProvider, provideFeatureToggleManagerProvider, ProviderModeUrlsFactory.getInstance()));
    // The OkHttp client combines the module interceptors, the profiler, the JWT interceptor and
    // the assets handler. It is cached, so the wrapper and provideOkHttpClient() see one client.
    this.provideOkHttpClientProvider = DoubleCheck.provider(HttpServiceWrapperModule_ProvideOkHttpClientFactory.create(httpServiceWrapperModuleParam, interceptorsProvider, provideProfilerProvider, (Provider) jwtAuthenticationInterceptorProvider, assetsHandlerProvider));
    // Closes the loop. The wrapper needs the client, which needs the JWT interceptor, which needs
    // the toggle provider, which needs the backend API, which needs the wrapper. Every later get()
    // on httpServiceWrapperProvider returns one cached wrapper.
    DelegateFactory.setDelegate(httpServiceWrapperProvider, DoubleCheck.provider(HttpServiceWrapperModule_HttpServiceWrapperFactory.create(httpServiceWrapperModuleParam, sdkBuildTypeProvider, provideOkHttpClientProvider)));
    // The account processor chain is built from device information, provider-mode URLs, the assets
    // loader and the now-delegated HTTP wrapper. None of its four links is wrapped in DoubleCheck.
    this.payworksAccountProcessorProvider = AccountProcessorProvider.create(deviceInformationProvider, ProviderModeUrlsFactory.getInstance(), assetsLoaderProvider, httpServiceWrapperProvider);
    this.payworksAccountProcessorFactoryProvider = AccountProcessorFactoryImpl.create(payworksAccountProcessorProvider);
    this.accountProcessorProvider = AccountProcessor_Factory.create(payworksAccountProcessorFactoryProvider);
    this.accountProcessorFactoryProvider = AccountProcessorFactory_Impl.create(accountProcessorProvider);
    // The force-void service needs device information and the HTTP wrapper. Its factory wrapper is
    // what the void queue below is given.
    this.forceVoidTransactionServiceProvider = ForceVoidTransactionService_Factory.create(deviceInformationProvider, httpServiceWrapperProvider);
    this.forceVoidTransactionServiceFactoryProvider = ForceVoidTransactionServiceFactory_Impl.create(forceVoidTransactionServiceProvider);
    this.provideSchedulerGateway$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideSchedulerGateway$mpos_coreFactory.create(metricsModuleParam));
    // The metrics backend gateway reuses the cached backend API and the shared merchant-secret
    // cache, so metrics calls go through the same HTTP stack as other backend calls.
    this.provideMetricsBackendGateway$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory.create(metricsModuleParam, provideBackendApi$mpos_coreProvider, merchantMemCacheProvider));
    this.provideMetricsSenderFeature$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsSenderFeature$mpos_coreFactory.create(metricsModuleParam, provideSchedulerGateway$mpos_coreProvider, provideMetricsBackendGateway$mpos_coreProvider));
    this.provideMetricsSender$mpos_coreProvider = DoubleCheck.provider(MetricsModule_ProvideMetricsSender$mpos_coreFactory.create(metricsModuleParam, provideMetricsSenderFeature$mpos_coreProvider));
    // The void queue is cached and captures the force-void factory provider assigned at 370.
    this.voidQueueProvider = DoubleCheck.provider(VoidQueueModule_VoidQueueFactory.create(voidQueueModuleParam, forceVoidTransactionServiceFactoryProvider));
    this.provideMockStateProvider = DoubleCheck.provider(MockConfigurationModule_ProvideMockStateFactory.create(mockConfigurationModuleParam));
    // Executor and event dispatcher are left unscoped. Every toolkit built through
    // platformToolkitProvider therefore gets its own dispatcher and executor request.
    this.provideExecutorProvider = EventDispatcherModule_ProvideExecutorFactory.create(eventDispatcherModuleParam);
    this.provideEventDispatcherProvider = EventDispatcherModule_ProvideEventDispatcherFactory.create(eventDispatcherModuleParam, provideExecutorProvider);
    // Nine inputs, mirroring platformToolkit(). Not cached, so DefaultProvider, the terminal
    // gateway, the image helper and the database chain may each receive separately built toolkits.
    this.platformToolkitProvider = PlatformToolkitModule_PlatformToolkitFactory.create(platformToolkitModuleParam, provideMockConfigurationProvider, provideMockDelayProvider, provideDelayConfigProvider, deviceInformationProvider, assetsLoaderProvider, provideEventDispatcherProvider, provideProfilerProvider, sdkBuildTypeProvider);
    this.sqlDriverFactoryProvider = PlatformToolkitModule_SqlDriverFactoryFactory.create(platformToolkitModuleParam, platformToolkitProvider);
    // Unscoped database provider given to DefaultProvider. databaseProvider() does not use it and
    // builds its own instance instead.
    this.mposDatabaseProvider = MposDatabaseProvider_Factory.create(sqlDriverFactoryProvider);
    // Both periodical-update plugins come from a fresh module created in build() and are cached
    // for the life of this root.
    this.transactionPluginProvider = DoubleCheck.provider(PeriodicalUpdatePluginModule_TransactionPluginFactory.create(periodicalUpdatePluginModuleParam));
    this.accessoryUpdateTrackerPlugin$mpos_coreProvider = DoubleCheck.provider(PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory.create(periodicalUpdatePluginModuleParam));
    this.provideCoroutineScopesProvider = DoubleCheck.provider(EventDispatcherModule_ProvideCoroutineScopesFactory.create(eventDispatcherModuleParam));
  }

  /**
   * Builds a complete new platform toolkit on each call and asks the module for an SQL driver
   * factory from it.
   */
  private SqlDriverFactory sqlDriverFactory() {
    return PlatformToolkitModule_SqlDriverFactoryFactory.sqlDriverFactory(platformToolkitModule, platformToolkit());
  }

  /**
   * Returns whatever the unscoped account processor factory chain produces. No caching is added at
   * this level.
   */
  @Override
  public AccountProcessorFactory accountProcessor() {
    return accountProcessorFactoryProvider.get();
  }

  @Override
  public AssetsLoader assetsLoader() {
    return assetsLoaderProvider.get();
  }

  /**
   * Constructs a new MposDatabaseProvider on every call, backed by a new toolkit. It is separate
   * from the unscoped one injected into DefaultProvider.
   */
  @Override
  public MposDatabaseProvider databaseProvider() {
    return new MposDatabaseProvider(sqlDriverFactory());
  }

  /**
   * Each call returns a new builder bound to this root. Components built from it share the root's
   * cached providers but not each other's.
   */
  @Override
  public DefaultProviderComponent.Builder defaultProviderComponentBuilder() {
    return new DefaultProviderComponentBuilder(sdkComponent);
  }

  @Override
  public ExternalLogsUploader externalLogsUploader() {
    // The module is asked for a new uploader on every call. Passing
    // httpServiceWrapperProvider.get() relies on initialize having set the delegate, which the
    // constructor guarantees.
    return ExternalLogsUploaderModule_ExternalLogsUploaderFactory.externalLogsUploader(externalLogsUploaderModule, deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  @Override
  public FeatureToggleManagerProvider featureToggleManagerProvider() {
    return provideFeatureToggleManagerProvider.get();
  }

  /**
   * Same cache instance that the feature toggle manager provider captured, so overrides written
   * here are visible to toggle evaluation.
   */
  @Override
  public MemoryCache<FeatureToggle, Boolean> featureToggleOverrideMemCache() {
    return featureToggleOverrideMemCacheProvider.get();
  }

  /**
   * Returns the factory wrapper over the force-void service factory. The void queue holds the same
   * provider.
   */
  @Override
  public ForceVoidTransactionServiceFactory forceVoidTransactionService() {
    return forceVoidTransactionServiceFactoryProvider.get();
  }

  @Override
  public MemoryCache<String, CacheableMerchantSecret> merchantMemCache() {
    return merchantMemCacheProvider.get();
  }

  /**
   * Cached sender backed by the scheduler and backend gateways; repeated calls return the same
   * object.
   */
  @Override
  public MetricsSenderBoundary metricsSender() {
    return provideMetricsSender$mpos_coreProvider.get();
  }

  @Override
  public MockConfiguration mockConfiguration() {
    return provideMockConfigurationProvider.get();
  }

  @Override
  public PaymentFeatureComponent.Builder paymentFeatureComponentBuilder() {
    // New builder per call. It needs providerMode, merchantId and merchantSecret before build().
    return new PaymentFeatureComponentBuilder(sdkComponent);
  }

  @Override
  public PlatformToolkit platformToolkit() {
    // Builds a fresh toolkit per call from the cached mock configuration, mock delay, delay
    // config, device information, assets loader and profiler, plus a new event dispatcher and the
    // stored build type.
    return PlatformToolkitModule_PlatformToolkitFactory.platformToolkit(platformToolkitModule, provideMockConfigurationProvider.get(), provideMockDelayProvider.get(), provideDelayConfigProvider.get(), deviceInformationProvider.get(), assetsLoaderProvider.get(), eventDispatcher(), provideProfilerProvider.get(), sdkBuildType);
  }

  @Override
  public Profiler profiler() {
    return provideProfilerProvider.get();
  }

  @Override
  public OkHttpClient provideOkHttpClient() {
    // Exposes the same cached client that the HTTP service wrapper was built with.
    return provideOkHttpClientProvider.get();
  }

  @Override
  public VoidQueue voidQueue() {
    return voidQueueProvider.get();
  }

  /**
   * Collects optional module overrides and the required build type. Each setter rejects null with
   * a NullPointerException, and a later call to the same setter replaces the earlier value.
   */
  private static final class Builder implements SdkComponent.Builder {
    /**
     * The only required input. It has no default, unlike every module field below it.
     */
    private SdkBuildType sdkBuildType;

    private MockConfigurationModule mockConfigurationModule;

    private PlatformToolkitModule platformToolkitModule;

    private DeviceInformationModule deviceInformationModule;

    private AssetsHandlerModule assetsHandlerModule;

    private EventDispatcherModule eventDispatcherModule;

    private ProfilerModule profilerModule;

    private MetricsModule metricsModule;

    private FeatureToggleManagerProviderModule featureToggleManagerProviderModule;

    private HttpServiceWrapperModule httpServiceWrapperModule;

    @Override
    public Builder assetsHandlerModule(AssetsHandlerModule module) {
      // Stores the override. Without it, build() creates a default AssetsHandlerModule.
      this.assetsHandlerModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public SdkComponent build() {
      // Each null module is replaced by a new default. For example, a builder given only
      // sdkBuildType reaches the constructor with nine freshly created modules from this block.
      if (mockConfigurationModule == null) {
        this.mockConfigurationModule = new MockConfigurationModule();
      }
      if (platformToolkitModule == null) {
        this.platformToolkitModule = new PlatformToolkitModule();
      }
      if (deviceInformationModule == null) {
        this.deviceInformationModule = new DeviceInformationModule();
      }
      if (assetsHandlerModule == null) {
        this.assetsHandlerModule = new AssetsHandlerModule();
      }
      if (eventDispatcherModule == null) {
        this.eventDispatcherModule = new EventDispatcherModule();
      }
      if (profilerModule == null) {
        this.profilerModule = new ProfilerModule();
      }
      if (metricsModule == null) {
        this.metricsModule = new MetricsModule();
      }
      if (featureToggleManagerProviderModule == null) {
        this.featureToggleManagerProviderModule = new FeatureToggleManagerProviderModule();
      }
      if (httpServiceWrapperModule == null) {
        this.httpServiceWrapperModule = new HttpServiceWrapperModule();
      }
      // Throws IllegalStateException when sdkBuildType was never set, before any component is
      // created.
      Preconditions.checkBuilderRequirement(sdkBuildType, SdkBuildType.class);
      // The log uploader, periodical update plugin, caches and void queue modules cannot be
      // overridden through this builder. A new one is always created.
      return new DaggerSdkComponent(mockConfigurationModule, metricsModule, profilerModule, platformToolkitModule, deviceInformationModule, assetsHandlerModule, httpServiceWrapperModule, eventDispatcherModule, new ExternalLogsUploaderModule(), new PeriodicalUpdatePluginModule(), new CachesModule(), featureToggleManagerProviderModule, new VoidQueueModule(), sdkBuildType);
    }

    @Override
    public Builder deviceInformationModule(DeviceInformationModule module) {
      // Override for device information. The cached provider built from it feeds the backend API,
      // account processor, force-void service, toolkit and log uploader.
      this.deviceInformationModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder eventDispatcherModule(EventDispatcherModule module) {
      this.eventDispatcherModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder httpServiceWrapperModule(HttpServiceWrapperModule module) {
      // Override for the HTTP wiring. This module supplies the interceptors, the OkHttp client,
      // the wrapper and the backend API.
      this.httpServiceWrapperModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder featureToggleManagerProviderModule(FeatureToggleManagerProviderModule module) {
      // Override for the module that supplies toggle storage and the feature toggle manager
      // provider.
      this.featureToggleManagerProviderModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder metricsModule(MetricsModule module) {
      this.metricsModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder mockConfigurationModule(MockConfigurationModule module) {
      // Override for the mock configuration module, which supplies the mock configuration,
      // breakpoints, delay config, mock delay and mock state.
      this.mockConfigurationModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder platformToolkitModule(PlatformToolkitModule module) {
      this.platformToolkitModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder profilerModule(ProfilerModule module) {
      this.profilerModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder sdkBuildType(SdkBuildType type) {
      // A null build type fails immediately here rather than at build().
      this.sdkBuildType = Preconditions.checkNotNull(type);
      return this;
    }
  }

  /**
   * Builder for one DefaultProviderComponentImpl. providerOptions is mandatory, and each build()
   * creates a new component with its own executor and feature toggle manager.
   */
  private static final class DefaultProviderComponentBuilder implements DefaultProviderComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private ProviderOptions providerOptions;

    private DefaultProviderComponentBuilder(DaggerSdkComponent sdkComponentParam) {
      this.sdkComponent = sdkComponentParam;
    }

    @Override
    public DefaultProviderComponent build() {
      // Throws IllegalStateException if providerOptions was never set.
      Preconditions.checkBuilderRequirement(providerOptions, ProviderOptions.class);
      // Fresh ExecutorsModule and FeatureToggleManagerModule per build, so their cached products
      // are never shared between two default provider components.
      return new DefaultProviderComponentImpl(sdkComponent, new ExecutorsModule(), new FeatureToggleManagerModule(), providerOptions);
    }

    @Override
    public DefaultProviderComponentBuilder providerOptions(ProviderOptions providerOptionsParam) {
      this.providerOptions = Preconditions.checkNotNull(providerOptionsParam);
      return this;
    }
  }

  /**
   * Builder for a payment feature component. All three values are mandatory and checked only in
   * build().
   */
  private static final class PaymentFeatureComponentBuilder implements PaymentFeatureComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private ProviderMode providerMode;

    private String merchantId;

    private String merchantSecret;

    private PaymentFeatureComponentBuilder(DaggerSdkComponent sdkComponentParam) {
      this.sdkComponent = sdkComponentParam;
    }

    @Override
    public PaymentFeatureComponent build() {
      // Checks run in this order, so a builder with nothing set reports ProviderMode first, and
      // one with only providerMode set reports the merchant id.
      Preconditions.checkBuilderRequirement(providerMode, ProviderMode.class);
      Preconditions.checkBuilderRequirement(merchantId, String.class);
      Preconditions.checkBuilderRequirement(merchantSecret, String.class);
      // A new TransactionProviderModule per build gives each payment feature component its own
      // accessory, transaction and payment-details caches.
      return new PaymentFeatureComponentImpl(sdkComponent, new TransactionProviderModule(), providerMode, merchantId, merchantSecret);
    }

    @Override
    public PaymentFeatureComponentBuilder merchantId(String merchantIdParam) {
      this.merchantId = Preconditions.checkNotNull(merchantIdParam);
      return this;
    }

    @Override
    public PaymentFeatureComponentBuilder merchantSecret(String merchantSecretParam) {
      this.merchantSecret = Preconditions.checkNotNull(merchantSecretParam);
      return this;
    }

    @Override
    public PaymentFeatureComponentBuilder providerMode(ProviderMode providerModeParam) {
      this.providerMode = Preconditions.checkNotNull(providerModeParam);
      return this;
    }
  }

  /**
   * Per-provider-options component. Its workflows read configuration from DefaultProvider, while
   * DefaultProvider needs those workflows. The loop is closed with a DelegateFactory in
   * initialize.
   */
  private static final class DefaultProviderComponentImpl implements DefaultProviderComponent {
    private final DaggerSdkComponent sdkComponent;

    /**
     * Self-reference handed to transaction and periodical-update builders so they can read this
     * component's providers.
     */
    private final DefaultProviderComponentImpl defaultProviderComponentImpl = this;

    /**
     * The options passed to the builder. They are distinct from provideProviderOptionsProvider,
     * which reads options back out of the built DefaultProvider.
     */
    private Provider<ProviderOptions> providerOptionsProvider;

    /**
     * Cached executor for this component only, injected into DefaultProvider.
     */
    private Provider<Executor> provideExecutorServiceProvider;

    private Provider<FeatureToggleManager> provideFeatureToggleManagerProvider;

    /**
     * Hands out a new TransactionComponentBuilder on every get(). DefaultProvider receives it so
     * it can create a component per transaction.
     */
    private Provider<TransactionComponent.Builder> transactionComponentBuilderProvider;

    /**
     * Placeholder for DefaultProvider. The configuration, storage, processor, accessory, whitelist
     * and options providers below all read from it.
     */
    private Provider<DefaultProvider> defaultProvider;

    private Provider<OfflineConfiguration> provideOfflineConfigurationProvider;

    /**
     * Unscoped. Every workflow that asks gets its own TransactionStateFactory built with the
     * shared profiler.
     */
    private Provider<TransactionStateFactory> fragmentFactoryProvider;

    /**
     * Cached helper, so the accessory workflows and the cached text displayer all share one
     * instance.
     */
    private Provider<PaymentAccessoryDisplay> providePaymentTextDisplayerHelperProvider;

    /**
     * Held as concrete factory types because each is only used to build the factory interface
     * stored in the following field.
     */
    private OfflineStartFactory accessoryOfflineUpdateCheckWorkflowProvider;

    private Provider<OfflineAccessoryUpdateFactory> accessoryOfflineUpdateCheckWorkflowFactoryProvider;

    private Provider<LegacyOfflineStorageManager> provideStorageManagerProvider;

    private Provider<OnlineConfiguration> provideOnlineConfigurationProvider;

    private Provider<OnlineTransactionProcessor> provideTransactionProcessorProvider;

    private Provider<AccessoryOperations> provideAccessoryProcessorProvider;

    private Provider<OfflineConfigurationLoader> synchronizeOfflineConfigurationWorkflowProvider;

    private AccessoryUpdateCheckWorkflow_Factory accessoryUpdateCheckWorkflowProvider;

    private Provider<AccessoryUpdateCheckWorkflowFactory> accessoryUpdateCheckWorkflowFactoryProvider;

    private Provider<WhitelistCache> provideWhitelistCacheProvider;

    private Provider<ProviderOptions> provideProviderOptionsProvider;

    private AccessoryUpdateWorkflowProviders accessoryUpdateWorkflowProvider;

    private Provider<AccessoryUpdateDelegateWorkflowFactory> accessoryUpdateWorkflowFactoryProvider;

    private AuthenticationProcessCreator accessoryAuthenticationWorkflowProvider;

    private Provider<PaymentWorkflowFactory> accessoryAuthenticationWorkflowFactoryProvider;

    private AccessoryWorkflowProvider accessoryUpdateStatusWorkflowProvider;

    private Provider<PaymentAccessoryWorkflowFactory> accessoryUpdateStatusWorkflowFactoryProvider;

    /**
     * Cached aggregate of the five accessory workflow factories. It is injected into
     * DefaultProvider, which closes the DefaultProvider loop.
     */
    private Provider<AccessoryProcessFactory> workflowFactoryProvider;

    /**
     * Cached per component. createDefaultTransactionProvider() always returns this one.
     */
    private Provider<DefaultTransactionProvider> defaultTransactionProvider;

    /**
     * Unscoped. Each get() builds an image helper from a freshly built toolkit.
     */
    private Provider<AbstractImageHelper> provideImageHelperProvider;

    /**
     * Uncached and cached forms of the payment text displayer. Most transaction workflows get the
     * cached one; the charge/refund workflow receives the uncached one.
     */
    private Provider<PaymentAccessoryOperations> paymentTextDisplayerCommonProvider;

    private Provider<PaymentAccessoryOperations> providePaymentTextDisplayerProvider;

    private DefaultProviderComponentImpl(DaggerSdkComponent sdkComponentParam,
        ExecutorsModule executorsModuleParam,
        FeatureToggleManagerModule featureToggleManagerModuleParam,
        ProviderOptions providerOptionsParam) {
      this.sdkComponent = sdkComponentParam;
      // Wires all providers at construction. Nothing is instantiated until a provider's get() is
      // called.
      initialize(executorsModuleParam, featureToggleManagerModuleParam, providerOptionsParam);

    }

    private AbstractImageHelper abstractImageHelper() {
      // Direct-call form of provideImageHelperProvider. It builds a new toolkit through the root
      // on each call.
      return DefaultProviderModule_Companion_ProvideImageHelperFactory.provideImageHelper(sdkComponent.platformToolkit());
    }

    private TransactionStateFactory fragmentFactory() {
      // Direct-call form of fragmentFactoryProvider. It returns a new factory on each call.
      return new TransactionStateFactory(sdkComponent.provideProfilerProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ExecutorsModule executorsModuleParam,
        final FeatureToggleManagerModule featureToggleManagerModuleParam,
        final ProviderOptions providerOptionsParam) {
      // InstanceFactory rejects null, which the builder's requirement check has already excluded.
      this.providerOptionsProvider = InstanceFactory.create(providerOptionsParam);
      this.provideExecutorServiceProvider = DoubleCheck.provider(ExecutorsModule_ProvideExecutorServiceFactory.create(executorsModuleParam));
      // Combines the root's feature toggle manager provider with this component's options, cached
      // so DefaultProvider gets one manager.
      this.provideFeatureToggleManagerProvider = DoubleCheck.provider(FeatureToggleManagerModule_ProvideFeatureToggleManagerFactory.create(featureToggleManagerModuleParam, sdkComponent.provideFeatureToggleManagerProvider, providerOptionsProvider));
      // The anonymous provider creates a new builder per request and binds it to this component,
      // so every transaction component shares this DefaultProvider.
      this.transactionComponentBuilderProvider = new Provider<TransactionComponent.Builder>() {
        @Override
        public TransactionComponent.Builder get() {
          return new TransactionComponentBuilder(sdkComponent, defaultProviderComponentImpl);
        }
      };
      // Until the setDelegate call at the end of the DefaultProvider wiring, calling get() on this
      // placeholder, or on any provider derived from it, fails.
      this.defaultProvider = new DelegateFactory<DefaultProvider>();
      // Offline configuration is read out of DefaultProvider on each get(), because this derived
      // provider is not cached.
      this.provideOfflineConfigurationProvider = DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory.create(defaultProvider);
      this.fragmentFactoryProvider = TransactionStateFactoryFactory.create(sdkComponent.provideProfilerProvider);
      this.providePaymentTextDisplayerHelperProvider = DoubleCheck.provider(PaymentTextDisplayerHelperCommonFactory.getInstance());
      // The offline update check workflow uses offline configuration, state factories, the
      // profiler and the cached text helper. It is wrapped into its factory on the next line.
      this.accessoryOfflineUpdateCheckWorkflowProvider = OfflineStartFactory.createFactory(provideOfflineConfigurationProvider, fragmentFactoryProvider, sdkComponent.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryOfflineUpdateCheckWorkflowFactoryProvider = WorkflowModuleProvider.create(accessoryOfflineUpdateCheckWorkflowProvider);
      this.provideStorageManagerProvider = DefaultProviderModule_Companion_ProvideStorageManagerFactory.create(defaultProvider);
      this.provideOnlineConfigurationProvider = DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory.create(defaultProvider);
      this.provideTransactionProcessorProvider = DefaultProviderModule_Companion_ProvideTransactionProcessorFactory.create(defaultProvider);
      this.provideAccessoryProcessorProvider = DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory.create(defaultProvider);
      // Raw cast to match the loader's parameter type. All inputs except locale are derived from
      // DefaultProvider through the placeholder.
      this.synchronizeOfflineConfigurationWorkflowProvider = OfflineConfigurationLoaderProvider.create((Provider) provideOfflineConfigurationProvider, provideStorageManagerProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), provideTransactionProcessorProvider, provideAccessoryProcessorProvider);
      // The online update check additionally receives the offline configuration loader, so it can
      // synchronise offline configuration as part of its flow.
      this.accessoryUpdateCheckWorkflowProvider = AccessoryUpdateCheckWorkflow_Factory.create(provideStorageManagerProvider, provideOnlineConfigurationProvider, provideOfflineConfigurationProvider, synchronizeOfflineConfigurationWorkflowProvider, fragmentFactoryProvider, sdkComponent.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryUpdateCheckWorkflowFactoryProvider = ProcessStartFactoryInstance.provide(accessoryUpdateCheckWorkflowProvider);
      this.provideWhitelistCacheProvider = DefaultProviderModule_Companion_ProvideWhitelistCacheFactory.create(defaultProvider);
      // Options are read back from DefaultProvider here, not from providerOptionsProvider. The
      // update workflow sees whatever DefaultProvider exposes.
      this.provideProviderOptionsProvider = DefaultProviderModule_Companion_ProvideProviderOptionsFactory.create((Provider) defaultProvider);
      this.accessoryUpdateWorkflowProvider = AccessoryUpdateWorkflowProviders.create(provideWhitelistCacheProvider, provideProviderOptionsProvider, fragmentFactoryProvider, sdkComponent.provideProfilerProvider, providePaymentTextDisplayerHelperProvider);
      this.accessoryUpdateWorkflowFactoryProvider = AccessoryUpdateWorkflowFactoryImpl.createProvider(accessoryUpdateWorkflowProvider);
      // Authentication and update-status workflows need only state factories and the profiler, so
      // they have no dependency on the placeholder.
      this.accessoryAuthenticationWorkflowProvider = AuthenticationProcessCreator.create(fragmentFactoryProvider, sdkComponent.provideProfilerProvider);
      this.accessoryAuthenticationWorkflowFactoryProvider = InstanceAuthenticationProcessFactory.provide(accessoryAuthenticationWorkflowProvider);
      this.accessoryUpdateStatusWorkflowProvider = AccessoryWorkflowProvider.create(fragmentFactoryProvider, sdkComponent.provideProfilerProvider);
      this.accessoryUpdateStatusWorkflowFactoryProvider = AccessoryWorkflowFactoryImpl.create(accessoryUpdateStatusWorkflowProvider);
      // Cached bundle of the offline-check, update-check, update, authentication and update-status
      // factories.
      this.workflowFactoryProvider = DoubleCheck.provider(AccessoryProcessFactoryProvider.create(accessoryOfflineUpdateCheckWorkflowFactoryProvider, accessoryUpdateCheckWorkflowFactoryProvider, accessoryUpdateWorkflowFactoryProvider, accessoryAuthenticationWorkflowFactoryProvider, accessoryUpdateStatusWorkflowFactoryProvider));
      // Closes the loop. DefaultProvider takes fifteen inputs, including workflowFactoryProvider,
      // whose workflows read DefaultProvider's configuration. It is cached, so every derived
      // provider above reaches one instance.
      DelegateFactory.setDelegate(defaultProvider, DoubleCheck.provider(DefaultProvider_Factory.create(sdkComponent.provideMockConfigurationProvider, sdkComponent.provideMockDelayProvider, sdkComponent.provideMockStateProvider, sdkComponent.provideDelayConfigProvider, sdkComponent.platformToolkitProvider, providerOptionsProvider, sdkComponent.provideProfilerProvider, provideExecutorServiceProvider, sdkComponent.httpServiceWrapperProvider, provideFeatureToggleManagerProvider, transactionComponentBuilderProvider, workflowFactoryProvider, sdkComponent.provideMetricsSender$mpos_coreProvider, sdkComponent.voidQueueProvider, sdkComponent.mposDatabaseProvider)));
      // Cached transaction provider sharing this DefaultProvider, the root delay config, profiler,
      // both plugins and coroutine scopes.
      this.defaultTransactionProvider = DoubleCheck.provider(DefaultTransactionProvider_Factory.create(defaultProvider, sdkComponent.provideDelayConfigProvider, sdkComponent.provideProfilerProvider, sdkComponent.transactionPluginProvider, sdkComponent.accessoryUpdateTrackerPlugin$mpos_coreProvider, sdkComponent.provideCoroutineScopesProvider));
      this.provideImageHelperProvider = DefaultProviderModule_Companion_ProvideImageHelperFactory.create(sdkComponent.platformToolkitProvider);
      this.paymentTextDisplayerCommonProvider = TransactionDisplayPresenterFactory.fromProvider(providePaymentTextDisplayerHelperProvider);
      // Caches the uncached displayer provider above. Every workflow that receives this field
      // shares one displayer per component.
      this.providePaymentTextDisplayerProvider = DoubleCheck.provider(paymentTextDisplayerCommonProvider);
    }

    @Override
    public DefaultProvider createDefaultProvider() {
      // The first call builds DefaultProvider through its cached delegate. Later calls return the
      // same object.
      return defaultProvider.get();
    }

    @Override
    public DefaultTransactionProvider createDefaultTransactionProvider() {
      return defaultTransactionProvider.get();
    }

    @Override
    public PeriodicalUpdateRunnerComponent.Builder periodicalUpdateRunnerComponent() {
      // New builder per call. It still needs an ExecutorConfig before build().
      return new PeriodicalUpdateRunnerComponentBuilder(sdkComponent, defaultProviderComponentImpl);
    }

    @Override
    public TransactionComponent.Builder transactionComponentBuilder() {
      // Same result as transactionComponentBuilderProvider.get(): a new builder tied to this
      // component.
      return new TransactionComponentBuilder(sdkComponent, defaultProviderComponentImpl);
    }
  }

  /**
   * Builder for one transaction's component. Both configuration and transaction are required.
   */
  private static final class TransactionComponentBuilder implements TransactionComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private Configuration configuration;

    private DefaultTransaction transaction;

    private TransactionComponentBuilder(DaggerSdkComponent sdkComponentParam,
        DefaultProviderComponentImpl defaultProviderComponentImplParam) {
      this.sdkComponent = sdkComponentParam;
      this.defaultProviderComponentImpl = defaultProviderComponentImplParam;
    }

    @Override
    public TransactionComponent build() {
      // Configuration is checked before transaction. A missing value throws IllegalStateException
      // naming its class.
      Preconditions.checkBuilderRequirement(configuration, Configuration.class);
      Preconditions.checkBuilderRequirement(transaction, DefaultTransaction.class);
      // Fresh ProcessorModule and TransactionWorkflowModule per transaction component.
      return new TransactionComponentImpl(sdkComponent, defaultProviderComponentImpl, new ProcessorModule(), new TransactionWorkflowModule(), configuration, transaction);
    }

    @Override
    public TransactionComponentBuilder configuration(Configuration configurationParam) {
      this.configuration = Preconditions.checkNotNull(configurationParam);
      return this;
    }

    @Override
    public TransactionComponentBuilder transaction(DefaultTransaction transactionParam) {
      this.transaction = Preconditions.checkNotNull(transactionParam);
      return this;
    }
  }

  /**
   * Builder for a periodical update runner component. ExecutorConfig is required.
   */
  private static final class PeriodicalUpdateRunnerComponentBuilder implements PeriodicalUpdateRunnerComponent.Builder {
    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private ExecutorConfig executorConfig;

    private PeriodicalUpdateRunnerComponentBuilder(DaggerSdkComponent sdkComponentParam,
        DefaultProviderComponentImpl defaultProviderComponentImplParam) {
      this.sdkComponent = sdkComponentParam;
      this.defaultProviderComponentImpl = defaultProviderComponentImplParam;
    }

    @Override
    public PeriodicalUpdateRunnerComponent build() {
      Preconditions.checkBuilderRequirement(executorConfig, ExecutorConfig.class);
      // Each build gets a new PeriodicalUpdateRunnerModule. The DefaultProvider and plugins still
      // come from the shared parent components.
      return new PeriodicalUpdateRunnerComponentImpl(sdkComponent, defaultProviderComponentImpl, new PeriodicalUpdateRunnerModule(), executorConfig);
    }

    @Override
    public PeriodicalUpdateRunnerComponentBuilder executorConfig(ExecutorConfig executorConfigParam) {
      this.executorConfig = Preconditions.checkNotNull(executorConfigParam);
      return this;
    }
  }

  /**
   * Has no providers of its own. It keeps plain references and builds the runner on request.
   */
  private static final class PeriodicalUpdateRunnerComponentImpl implements PeriodicalUpdateRunnerComponent {
    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private final PeriodicalUpdateRunnerComponentImpl periodicalUpdateRunnerComponentImpl = this;

    private final PeriodicalUpdateRunnerModule periodicalUpdateRunnerModule;

    private final ExecutorConfig executorConfig;

    private PeriodicalUpdateRunnerComponentImpl(DaggerSdkComponent sdkComponentParam,
        DefaultProviderComponentImpl defaultProviderComponentImplParam,
        PeriodicalUpdateRunnerModule periodicalUpdateRunnerModuleParam,
        ExecutorConfig executorConfigParam) {
      this.sdkComponent = sdkComponentParam;
      this.defaultProviderComponentImpl = defaultProviderComponentImplParam;
      this.periodicalUpdateRunnerModule = periodicalUpdateRunnerModuleParam;
      this.executorConfig = executorConfigParam;
    }

    @Override
    public PeriodicalUpdateRunner createPeriodicalUpdateRunner() {
      // Builds a new runner per call. Calling defaultProvider.get() also forces DefaultProvider's
      // creation if it does not exist yet.
      return PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory.periodicalUpdateRunner$mpos_core(periodicalUpdateRunnerModule, defaultProviderComponentImpl.defaultProvider.get(), executorConfig, sdkComponent.accessoryUpdateTrackerPlugin$mpos_coreProvider.get(), sdkComponent.transactionPluginProvider.get());
    }
  }

  /**
   * Per-merchant component wiring the payment feature: cached memory caches, a server gateway and
   * a terminal gateway, the feature combining them, and a transaction provider.
   */
  private static final class PaymentFeatureComponentImpl implements PaymentFeatureComponent {
    private final DaggerSdkComponent sdkComponent;

    private final PaymentFeatureComponentImpl paymentFeatureComponentImpl = this;

    private Provider<ProviderMode> providerModeProvider;

    private Provider<String> merchantIdProvider;

    private Provider<String> merchantSecretProvider;

    /**
     * These three caches are per component. The server gateway and terminal gateway receive the
     * same three providers, so both see the same entries.
     */
    private Provider<MemoryCache<String, AbstractPaymentAccessory>> provideAccessoryMemCacheProvider;

    private Provider<MemoryCache<String, TransactionRequest3>> provideTransactionMemCache$mpos_coreProvider;

    private Provider<MemoryCache<String, PaymentDetails2>> providePaymentDetailsMemCache$mpos_coreProvider;

    /**
     * Server-side gateway: backend API, the accessory, transaction and payment-details caches, and
     * the root's merchant-secret cache.
     */
    private Provider<TerminalGateway> provideServerGateway$mpos_coreProvider;

    /**
     * Terminal gateway: a platform toolkit from the root's unscoped provider plus the three
     * per-component caches. Caching this gateway means its toolkit is built once.
     */
    private Provider<TerminalGateway2> provideTerminalGateway$mpos_coreProvider;

    private Provider<PaymentFeature> provideFeature$mpos_coreProvider;

    /**
     * Cached transaction provider returned by provideTransactionProvider().
     */
    private Provider<TransactionProvider> provideTransactionProvider$mpos_coreProvider;

    private PaymentFeatureComponentImpl(DaggerSdkComponent sdkComponentParam,
        TransactionProviderModule transactionProviderModuleParam, ProviderMode providerModeParam,
        String merchantIdParam, String merchantSecretParam) {
      this.sdkComponent = sdkComponentParam;
      initialize(transactionProviderModuleParam, providerModeParam, merchantIdParam, merchantSecretParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final TransactionProviderModule transactionProviderModuleParam,
        final ProviderMode providerModeParam, final String merchantIdParam,
        final String merchantSecretParam) {
      // Merchant id, secret and mode are wrapped as instances. InstanceFactory rejects null, which
      // the builder's checks already exclude.
      this.merchantIdProvider = InstanceFactory.create(merchantIdParam);
      this.merchantSecretProvider = InstanceFactory.create(merchantSecretParam);
      this.providerModeProvider = InstanceFactory.create(providerModeParam);
      this.provideAccessoryMemCacheProvider = DoubleCheck.provider(TransactionProviderModule_ProvideAccessoryMemCacheFactory.create(transactionProviderModuleParam));
      this.provideTransactionMemCache$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideTransactionMemCache$mpos_coreFactory.create(transactionProviderModuleParam));
      this.providePaymentDetailsMemCache$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvidePaymentDetailsMemCache$mpos_coreFactory.create(transactionProviderModuleParam));
      // Server gateway over the root backend API, with the component caches and the root
      // merchant-secret cache.
      this.provideServerGateway$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideServerGateway$mpos_coreFactory.create(transactionProviderModuleParam, sdkComponent.provideBackendApi$mpos_coreProvider, provideAccessoryMemCacheProvider, sdkComponent.merchantMemCacheProvider, provideTransactionMemCache$mpos_coreProvider, providePaymentDetailsMemCache$mpos_coreProvider));
      this.provideTerminalGateway$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideTerminalGateway$mpos_coreFactory.create(transactionProviderModuleParam, sdkComponent.platformToolkitProvider, provideAccessoryMemCacheProvider, provideTransactionMemCache$mpos_coreProvider, providePaymentDetailsMemCache$mpos_coreProvider));
      // The payment feature is built from both gateways and cached.
      this.provideFeature$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideFeature$mpos_coreFactory.create(transactionProviderModuleParam, provideServerGateway$mpos_coreProvider, provideTerminalGateway$mpos_coreProvider));
      // Transaction provider taking the merchant credentials and mode, the root merchant cache,
      // the feature, the transaction cache and coroutine scopes.
      this.provideTransactionProvider$mpos_coreProvider = DoubleCheck.provider(TransactionProviderModule_ProvideTransactionProvider$mpos_coreFactory.create(transactionProviderModuleParam, merchantIdProvider, merchantSecretProvider, providerModeProvider, sdkComponent.merchantMemCacheProvider, provideFeature$mpos_coreProvider, provideTransactionMemCache$mpos_coreProvider, sdkComponent.provideCoroutineScopesProvider));
    }

    @Override
    public TransactionProvider provideTransactionProvider() {
      // Returns the same cached provider for the life of this component.
      return provideTransactionProvider$mpos_coreProvider.get();
    }
  }

  /**
   * One component per DefaultTransaction and Configuration. None of its workflow providers is
   * cached, so each get() produces a new workflow.
   */
  private static final class TransactionComponentImpl implements TransactionComponent {
    private final DaggerSdkComponent sdkComponent;

    private final DefaultProviderComponentImpl defaultProviderComponentImpl;

    private final TransactionComponentImpl transactionComponentImpl = this;

    /**
     * Configuration and transaction are wrapped as instances, so every workflow of this component
     * receives the same two objects.
     */
    private Provider<Configuration> configurationProvider;

    private Provider<DefaultTransaction> transactionProvider;

    private final ProcessorModule processorModule;

    /**
     * Unscoped processor provider. Each workflow creation asks the module for a processor built
     * from DefaultProvider and this transaction.
     */
    private Provider<TransactionProcessor> abstractTransactionProcessorProvider;

    private Provider<PaymentOfflineIccChargeWorkflow> paymentOfflineIccChargeWorkflowProvider;

    private Provider<ProcessorFactory> paymentFullEmvRefundWorkflowFactoryProvider;

    private PaymentChargeRefundWorkflow_Factory paymentChargeRefundWorkflowProvider;

    private Provider<PaymentChargeRefundWorkflowFactory> paymentChargeRefundWorkflowFactoryProvider;

    private Provider<PaymentUsMagstripeChargeWorkflow> paymentUsMagstripeChargeWorkflowProvider;

    private Provider<MagstripeChargeWorkflow> paymentMagstripeChargeWorkflowProvider;

    private Provider<PaymentMotoWorkflow> paymentMotoWorkflowProvider;

    /**
     * Charge selector over the offline ICC, charge/refund, US magstripe, magstripe and MOTO
     * candidates.
     */
    private Provider<ChargeRefundWorkflow> paymentWorkflowForChargeProvider;

    private Provider<GiftCardTransactionWorkflow> giftCardTransactionWorkflowProvider;

    private Provider<PaymentQuickChipIccRefundWorkflow> paymentQuickChipIccRefundWorkflowProvider;

    private FullEmvPaymentWorkflow_Factory paymentFullEmvRefundWorkflowProvider;

    private Provider<PaymentUsMagstripeRefundWorkflow> paymentUsMagstripeRefundWorkflowProvider;

    private TransactionHandlerFactory paymentMagstripeRefundWorkflowProvider;

    private Provider<ParamsAwareFactory> paymentMagstripeRefundWorkflowFactoryProvider;

    /**
     * Refund selector over quick-chip, full EMV, US magstripe refund, magstripe refund and the
     * shared charge/refund factory.
     */
    private Provider<RefundWorkflowSelector> paymentWorkflowForRefundProvider;

    private final TransactionWorkflowModule workflowModule;

    /**
     * Top-level workflow provider choosing among the charge, gift card and refund selectors for
     * this transaction.
     */
    private Provider<PaymentWorkflow> providePaymentWorkflowProvider;

    /**
     * Plain copies kept for the direct-call methods transactionProcessor() and
     * defaultTransactionWorkflow().
     */
    private final Configuration configuration;

    private final DefaultTransaction transaction;

    private TransactionComponentImpl(DaggerSdkComponent sdkComponentParam,
        DefaultProviderComponentImpl defaultProviderComponentImplParam,
        ProcessorModule processorModuleParam, TransactionWorkflowModule workflowModuleParam,
        Configuration configurationParam, DefaultTransaction transactionParam) {
      this.sdkComponent = sdkComponentParam;
      this.defaultProviderComponentImpl = defaultProviderComponentImplParam;
      this.processorModule = processorModuleParam;
      this.workflowModule = workflowModuleParam;
      this.configuration = configurationParam;
      this.transaction = transactionParam;
      initialize(processorModuleParam, workflowModuleParam, configurationParam, transactionParam);

    }

    private TransactionProcessor transactionProcessor() {
      // Builds a new processor per call. Calling defaultProvider.get() creates DefaultProvider if
      // it does not exist yet.
      return ProcessorModule_AbstractTransactionProcessorFactory.abstractTransactionProcessor(processorModule, defaultProviderComponentImpl.defaultProvider.get(), transaction);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ProcessorModule processorModuleParam,
        final TransactionWorkflowModule workflowModuleParam, final Configuration configurationParam,
        final DefaultTransaction transactionParam) {
      this.configurationProvider = InstanceFactory.create(configurationParam);
      this.transactionProvider = InstanceFactory.create(transactionParam);
      // The processor provider captures the parent's DefaultProvider placeholder, which the parent
      // has already resolved when it built this component.
      this.abstractTransactionProcessorProvider = ProcessorModule_AbstractTransactionProcessorFactory.create(processorModuleParam, defaultProviderComponentImpl.defaultProvider, transactionProvider);
      // Offline ICC charge workflow with state factories, image helper, cached text displayer and
      // profiler.
      this.paymentOfflineIccChargeWorkflowProvider = PaymentOfflineIccChargeWorkflowFactory.createFactory(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponent.provideProfilerProvider);
      // Raw cast for the uncached displayer provider. A helper obtained straight from its factory
      // is passed instead of the parent's cached helper provider.
      this.paymentChargeRefundWorkflowProvider = PaymentChargeRefundWorkflow_Factory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, sdkComponent.provideProfilerProvider, (Provider) defaultProviderComponentImpl.paymentTextDisplayerCommonProvider, PaymentTextDisplayerHelperCommonFactory.getInstance());
      // Factory wrapper over the charge/refund workflow. It is shared by both the charge and the
      // refund selector.
      this.paymentChargeRefundWorkflowFactoryProvider = PaymentChargeRefundWorkflowFactory_Impl.create(paymentChargeRefundWorkflowProvider);
      // The US magstripe and magstripe charge workflows also take a payment scheme resolver.
      this.paymentUsMagstripeChargeWorkflowProvider = PaymentUsMagstripeChargeWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, PaymentSchemeResolverFactory.getInstance(), sdkComponent.provideProfilerProvider);
      this.paymentMagstripeChargeWorkflowProvider = MagstripeChargeWorkflowFactory.createProvider(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.provideImageHelperProvider, PaymentSchemeResolverFactory.getInstance(), sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider);
      this.paymentMotoWorkflowProvider = PaymentMotoWorkflow_Factory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      this.paymentWorkflowForChargeProvider = ChargeRefundWorkflowProvider.create(configurationProvider, transactionProvider, paymentOfflineIccChargeWorkflowProvider, paymentChargeRefundWorkflowFactoryProvider, paymentUsMagstripeChargeWorkflowProvider, paymentMagstripeChargeWorkflowProvider, paymentMotoWorkflowProvider);
      // The gift card workflow also receives the root delay config, which no other workflow here
      // gets.
      this.giftCardTransactionWorkflowProvider = GiftCardTransactionWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider, sdkComponent.provideDelayConfigProvider);
      this.paymentQuickChipIccRefundWorkflowProvider = PaymentQuickChipIccRefundWorkflowFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponent.provideProfilerProvider);
      // Full EMV refund workflow. The cached text displayer provider is passed in two argument
      // positions.
      this.paymentFullEmvRefundWorkflowProvider = FullEmvPaymentWorkflow_Factory.createProvider(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      this.paymentFullEmvRefundWorkflowFactoryProvider = PaymentWorkflowFactoryProvider.create(paymentFullEmvRefundWorkflowProvider);
      this.paymentUsMagstripeRefundWorkflowProvider = TransactionWorkflowProvider.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, sdkComponent.provideProfilerProvider);
      this.paymentMagstripeRefundWorkflowProvider = TransactionHandlerFactory.create(abstractTransactionProcessorProvider, configurationProvider, DefaultProviderModule_Companion_ProvideLocaleFactory.create(), transactionProvider, defaultProviderComponentImpl.fragmentFactoryProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, PaymentSchemeResolverFactory.getInstance(), sdkComponent.provideProfilerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerProvider, defaultProviderComponentImpl.providePaymentTextDisplayerHelperProvider);
      // Wraps the magstripe refund handler factory for the refund selector.
      this.paymentMagstripeRefundWorkflowFactoryProvider = RefundWorkflowFactoryProvider.create(paymentMagstripeRefundWorkflowProvider);
      // The refund selector reads the transaction and configuration alongside its candidates. Each
      // candidate is created only when the selector asks its provider.
      this.paymentWorkflowForRefundProvider = RefundWorkflowProvider.create(transactionProvider, configurationProvider, paymentQuickChipIccRefundWorkflowProvider, paymentFullEmvRefundWorkflowFactoryProvider, paymentUsMagstripeRefundWorkflowProvider, paymentMagstripeRefundWorkflowFactoryProvider, paymentChargeRefundWorkflowFactoryProvider);
      // Top-level selection provider. defaultTransactionWorkflow() hands it on unresolved, and
      // paymentWorkflow() calls the same module logic directly.
      this.providePaymentWorkflowProvider = TransactionPhaseFactoryProvider.create(workflowModuleParam, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, paymentWorkflowForRefundProvider, transactionProvider);
    }

    @Override
    public DefaultTransactionWorkflow defaultTransactionWorkflow() {
      // Builds a new workflow per call from a fresh processor, this configuration, locale, a new
      // state factory, a new image helper and the profiler. It passes the payment workflow
      // provider itself, so the payment workflow is created when requested.
      return new DefaultTransactionWorkflow(transactionProcessor(), configuration, DefaultProviderModule_Companion_ProvideLocaleFactory.provideLocale(), defaultProviderComponentImpl.fragmentFactory(), defaultProviderComponentImpl.abstractImageHelper(), providePaymentWorkflowProvider, sdkComponent.provideProfilerProvider.get());
    }

    @Override
    public PaymentWorkflow paymentWorkflow() {
      // Calls the module directly with the same three selectors and the transaction. Each call
      // yields a workflow independent of any that defaultTransactionWorkflow() later obtains.
      return TransactionPhaseFactoryProvider.proxyTransactionPhase(workflowModule, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider, paymentWorkflowForRefundProvider, transaction);
    }
  }
}
