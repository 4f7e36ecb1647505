/*
 * Supplies the ExternalLogsUploader, built by ExternalLogsUploaderModule.externalLogsUploader from
 * DeviceInformation and a ServiceWrapper. get() resolves both providers and hands the results to
 * the static method, which rejects a null result. The two inputs match types bound by the device
 * information factory and the HTTP service wrapper factory, so building an uploader can also run
 * those modules.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.externallogger.ExternalLogsUploader;
import io.mpos.platform.DeviceInformation;

import javax.inject.Provider;

public final class ExternalLogsUploaderModule_ExternalLogsUploaderFactory implements Factory<ExternalLogsUploader> {
  private final ExternalLogsUploaderModule module;

  private final Provider<DeviceInformation> deviceInformationProvider;

  /**
   * Yields the ServiceWrapper the uploader uses, the same type
   * HttpServiceWrapperModule.httpServiceWrapper returns.
   */
  private final Provider<ServiceWrapper> httpServiceWrapperProvider;

  public ExternalLogsUploaderModule_ExternalLogsUploaderFactory(ExternalLogsUploaderModule module,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider) {
    this.module = module;
    this.deviceInformationProvider = deviceInformationProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
  }

  @Override
  public ExternalLogsUploader get() {
    // Java evaluates the two get() calls left to right, so if device information fails, no
    // ServiceWrapper is built for this call.
    return externalLogsUploader(module, deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  public static ExternalLogsUploaderModule_ExternalLogsUploaderFactory create(
      ExternalLogsUploaderModule module, Provider<DeviceInformation> deviceInformationProvider,
      Provider<ServiceWrapper> httpServiceWrapperProvider) {
    return new ExternalLogsUploaderModule_ExternalLogsUploaderFactory(module, deviceInformationProvider, httpServiceWrapperProvider);
  }

  public static ExternalLogsUploader externalLogsUploader(ExternalLogsUploaderModule instance,
      DeviceInformation deviceInformation, ServiceWrapper httpServiceWrapper) {
    // A null uploader from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.externalLogsUploader(deviceInformation, httpServiceWrapper));
  }
}
