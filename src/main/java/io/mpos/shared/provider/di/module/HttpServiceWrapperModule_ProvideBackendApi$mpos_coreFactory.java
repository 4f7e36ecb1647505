/*
 * Supplies an SdkBackendApi by resolving a PayworksBackendApi and passing it to
 * HttpServiceWrapperModule.provideBackendApi$mpos_core. The result has the SdkBackendApi type that
 * the feature toggle manager provider factory consumes, which links the HTTP module to the feature
 * toggle bindings.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.core.common.obfuscated.PayworksBackendApi;

import javax.inject.Provider;

/**
 * Dagger factory that adapts PayworksBackendApi to SdkBackendApi.
 */
public final class HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory implements Factory<SdkBackendApi> {
  private final HttpServiceWrapperModule module;

  /**
   * The field name says payworks, but it is simply the PayworksBackendApi provider passed into
   * create().
   */
  private final Provider<PayworksBackendApi> payworksBackendApiProvider;

  public HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory(
      HttpServiceWrapperModule module,
      Provider<PayworksBackendApi> payworksBackendApiProvider) {
    this.module = module;
    this.payworksBackendApiProvider = payworksBackendApiProvider;
  }

  @Override
  public SdkBackendApi get() {
    // The PayworksBackendApi is fetched on every get(), just before the module call.
    return provideBackendApi$mpos_core(module, payworksBackendApiProvider.get());
  }

  public static HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory create(
      HttpServiceWrapperModule module,
      Provider<PayworksBackendApi> backendApiProvider) {
    return new HttpServiceWrapperModule_ProvideBackendApi$mpos_coreFactory(module, backendApiProvider);
  }

  /**
   * The $mpos_core suffix is part of the module method name used in the call below, so renaming
   * that module method requires changing this call too.
   */
  public static SdkBackendApi provideBackendApi$mpos_core(HttpServiceWrapperModule instance,
      PayworksBackendApi backendApi) {
    // A null SdkBackendApi from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideBackendApi$mpos_core(backendApi));
  }
}
