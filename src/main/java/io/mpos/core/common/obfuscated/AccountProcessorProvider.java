/*
 * Builds PayworksAccountProcessor objects for a given ProviderMode from four injected javax.inject
 * Providers. Each call to get pulls the device information, ProviderModeUrls, assets loader and
 * ServiceWrapper from their providers at that moment. It passes them, with the mode, to the static
 * newAccountProcessor, which only calls the processor's constructor. create is a static factory
 * that mirrors the constructor.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import javax.inject.Provider;

public final class AccountProcessorProvider {

    /**
     * Dependencies are held as Providers rather than instances, so they are resolved on each get
     * call and not at construction; whether get returns a shared or a new object depends on how
     * each provider is bound.
     */
    private final Provider<DeviceInformation> deviceInformationProvider;

    private final Provider<ProviderModeUrls> httpClientProvider;

    private final Provider<AssetsLoader> assetsLoaderProvider;

    private final Provider<ServiceWrapper> serviceExecutorProvider;

    public AccountProcessorProvider(Provider<DeviceInformation> deviceInformationProvider,
                                    Provider<ProviderModeUrls> httpClientProvider,
                                    Provider<AssetsLoader> assetsLoaderProvider,
                                    Provider<ServiceWrapper> serviceExecutorProvider) {
        this.deviceInformationProvider = deviceInformationProvider;
        this.httpClientProvider = httpClientProvider;
        this.assetsLoaderProvider = assetsLoaderProvider;
        this.serviceExecutorProvider = serviceExecutorProvider;
    }

    /**
     * Static so that code already holding concrete dependencies can build a processor without an
     * AccountProcessorProvider; the arguments are passed in constructor order, with the mode last.
     */
    public static PayworksAccountProcessor newAccountProcessor(final DeviceInformation deviceInformation,
                                                               final ProviderModeUrls httpClient,
                                                               final AssetsLoader assetsLoader,
                                                               final ServiceWrapper serviceExecutor,
                                                               final ProviderMode providerMode) {

        return new PayworksAccountProcessor(
                deviceInformation,
                httpClient,
                assetsLoader,
                serviceExecutor,
                providerMode);
    }

    public static AccountProcessorProvider create(Provider<DeviceInformation> deviceInformationProvider,
                                                  Provider<ProviderModeUrls> httpClientProvider,
                                                  Provider<AssetsLoader> assetsLoaderProvider,
                                                  Provider<ServiceWrapper> serviceExecutorProvider) {
        return new AccountProcessorProvider(
                deviceInformationProvider,
                httpClientProvider,
                assetsLoaderProvider,
                serviceExecutorProvider);
    }

    /**
     * The ProviderMode is the only per-call input; the other four arguments come from the
     * providers at call time.
     */
    public PayworksAccountProcessor get(final ProviderMode providerMode) {
        return newAccountProcessor(
                deviceInformationProvider.get(),
                httpClientProvider.get(),
                assetsLoaderProvider.get(),
                serviceExecutorProvider.get(),
                providerMode);
    }
}
