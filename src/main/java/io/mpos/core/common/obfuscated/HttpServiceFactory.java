/*
 * Dagger factory that builds the backend API from a service wrapper provider, device information
 * and provider mode URLs. get, createBackendApi and the static create all produce a new instance
 * per call, so nothing is cached here.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import io.mpos.platform.DeviceInformation;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class HttpServiceFactory implements Factory {

    /**
     * Handed on to the backend API unresolved, unlike the other two providers, which are resolved
     * at each build.
     */
    private final Provider<ServiceWrapper> serviceWrapper;
    private final Provider<DeviceInformation> deviceInformation;
    private final Provider<ProviderModeUrls> modeUrls;

    public HttpServiceFactory(Provider<ServiceWrapper> serviceWrapper, Provider<DeviceInformation> deviceInformation, Provider<ProviderModeUrls> modeUrls) {
        this.serviceWrapper = serviceWrapper;

        this.deviceInformation = deviceInformation;

        this.modeUrls = modeUrls;
    }

    /**
     * Each call builds a new PayworksBackendApi, resolving device information and URLs again.
     */
    public PayworksBackendApi createBackendApi() {
        return create(serviceWrapper, deviceInformation.get(), modeUrls.get());
    }

    /**
     * Returns a raw Object because the factory implements Factory without a type argument.
     */
    @Override
    public Object get() {
        return createBackendApi();
    }

    public static PayworksBackendApi create(Provider<ServiceWrapper> serviceWrapper,
                                    DeviceInformation deviceInformation,
                                    ProviderModeUrls modeUrls) {
        return new PayworksBackendApi(
                serviceWrapper,
                deviceInformation,
                modeUrls
        );
    }

    /**
     * Builds the factory itself, while the other create overload builds the backend API directly.
     */
    public static HttpServiceFactory create(Provider<ServiceWrapper> serviceWrapper,
                                                         Provider<DeviceInformation> deviceInformation,
                                                         Provider<ProviderModeUrls> modeUrls) {
        return new HttpServiceFactory(
                serviceWrapper,
                deviceInformation,
                modeUrls
        );
    }
}
