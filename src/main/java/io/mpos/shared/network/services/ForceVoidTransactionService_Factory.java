/*
 * Builds ForceVoidTransactionService objects by combining caller-supplied ProviderOptions with a
 * DeviceInformation and a ServiceWrapper taken from injected providers. The adapter in
 * ForceVoidTransactionServiceFactory_Impl calls get, which hands construction to the static
 * newInstance.
 */
package io.mpos.shared.network.services;

import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;

import javax.inject.Provider;

public final class ForceVoidTransactionService_Factory {
  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<ServiceWrapper> httpServiceWrapperProvider;

  public ForceVoidTransactionService_Factory(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
  }

  /**
   * Both providers are queried on every call, so whether successive services share a
   * DeviceInformation or ServiceWrapper depends on how those providers are scoped.
   */
  public ForceVoidTransactionService get(ProviderOptions providerOptions) {
    return newInstance(
        providerOptions, deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  public static ForceVoidTransactionService_Factory create(
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider) {
    return new ForceVoidTransactionService_Factory(
        deviceInformationProvider, httpServiceWrapperProvider);
  }

  /**
   * Calls the constructor directly with no provider lookup, for use when all three dependencies
   * are already at hand.
   */
  public static ForceVoidTransactionService newInstance(ProviderOptions providerOptions,
      DeviceInformation deviceInformation, ServiceWrapper httpServiceWrapper) {
    return new ForceVoidTransactionService(providerOptions, deviceInformation, httpServiceWrapper);
  }
}
