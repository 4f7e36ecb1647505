/*
 * Builds a PlatformToolkit by taking one value from each of eight providers and passing them to
 * the module's platformToolkit method. The constructor and create only store the module and the
 * providers. Each get call resolves every provider, in parameter order, and then delegates to the
 * static platformToolkit helper. That helper runs the module's result through Dagger's
 * Preconditions.checkNotNullFromProvides, so a module that returns null fails with an exception
 * instead of handing on a null dependency. The helper can also be called directly with ready
 * values, without any providers.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.helper.SdkBuildType;

import javax.inject.Provider;

public final class PlatformToolkitModule_PlatformToolkitFactory implements Factory<PlatformToolkit> {
  /**
   * The module instance whose platformToolkit method does the actual construction; the factory
   * keeps it for its whole lifetime.
   */
  private final PlatformToolkitModule module;

  /**
   * Like every provider field here, this one is read only inside get, so each get call asks it
   * again; whether that yields a fresh or a shared object depends on how the provider is scoped.
   */
  private final Provider<MockConfiguration> mockConfigurationProvider;

  private final Provider<MockDelay> mockDelayProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<AssetsLoader> assetsLoaderProvider;

  private final Provider<EventDispatcher> eventDispatcherProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  /**
   * Stores references only; no provider is invoked here, so creating the factory creates no
   * dependencies.
   */
  public PlatformToolkitModule_PlatformToolkitFactory(PlatformToolkitModule module,
      Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider,
      Provider<DelayConfig> delayConfigProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<AssetsLoader> assetsLoaderProvider, Provider<EventDispatcher> eventDispatcherProvider,
      Provider<Profiler> profilerProvider, Provider<SdkBuildType> sdkBuildTypeProvider) {
    this.module = module;
    this.mockConfigurationProvider = mockConfigurationProvider;
    this.mockDelayProvider = mockDelayProvider;
    this.delayConfigProvider = delayConfigProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.assetsLoaderProvider = assetsLoaderProvider;
    this.eventDispatcherProvider = eventDispatcherProvider;
    this.profilerProvider = profilerProvider;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
  }

  /**
   * Static equivalent of the constructor, with the same argument order.
   */
  public static PlatformToolkitModule_PlatformToolkitFactory create(
      PlatformToolkitModule module, Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<DelayConfig> delayConfigProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<AssetsLoader> assetsLoaderProvider, Provider<EventDispatcher> eventDispatcherProvider,
      Provider<Profiler> profilerProvider, Provider<SdkBuildType> sdkBuildTypeProvider) {
    return new PlatformToolkitModule_PlatformToolkitFactory(module, mockConfigurationProvider, mockDelayProvider, delayConfigProvider, deviceInformationProvider, assetsLoaderProvider, eventDispatcherProvider, profilerProvider, sdkBuildTypeProvider);
  }

  /**
   * The argument order here must match the module's platformToolkit signature; a null return is
   * turned into an exception rather than returned.
   */
  public static PlatformToolkit platformToolkit(PlatformToolkitModule instance,
      MockConfiguration mockConfiguration, MockDelay mockDelay, DelayConfig delayConfig,
      DeviceInformation deviceInformation, AssetsLoader assetsLoader,
      EventDispatcher eventDispatcher, Profiler profiler, SdkBuildType sdkBuildType) {
    return Preconditions.checkNotNullFromProvides(instance.platformToolkit(mockConfiguration, mockDelay, delayConfig, deviceInformation, assetsLoader, eventDispatcher, profiler, sdkBuildType));
  }

  @Override
  public PlatformToolkit get() {
    // Providers are called left to right as written, and only then is the module reached; if any
    // provider throws, the later ones and the module are never called.
    return platformToolkit(module, mockConfigurationProvider.get(), mockDelayProvider.get(), delayConfigProvider.get(), deviceInformationProvider.get(), assetsLoaderProvider.get(), eventDispatcherProvider.get(), profilerProvider.get(), sdkBuildTypeProvider.get());
  }
}
