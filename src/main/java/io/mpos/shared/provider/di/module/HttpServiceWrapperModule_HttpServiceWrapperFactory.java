/*
 * Supplies the ServiceWrapper built by HttpServiceWrapperModule.httpServiceWrapper from the
 * SdkBuildType and an OkHttpClient source. Unlike the build type, the OkHttpClient is handed over
 * as a Provider, so the module decides whether and when to call it. The resulting wrapper is the
 * type the external logs uploader factory takes as its HTTP wrapper.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.shared.helper.SdkBuildType;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HttpServiceWrapperModule_HttpServiceWrapperFactory implements Factory<ServiceWrapper> {
  private final HttpServiceWrapperModule module;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  /**
   * Stored as a Provider and never resolved by this class itself.
   */
  private final Provider<OkHttpClient> okHttpClientProvider;

  public HttpServiceWrapperModule_HttpServiceWrapperFactory(HttpServiceWrapperModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ServiceWrapper get() {
    // The client provider is passed on unresolved, so the module builds the client inside its
    // fallback; a new wrapper is built every time unless the binding is scoped.
    return httpServiceWrapper(module, sdkBuildTypeProvider.get(), okHttpClientProvider);
  }

  public static HttpServiceWrapperModule_HttpServiceWrapperFactory create(
      HttpServiceWrapperModule module, Provider<SdkBuildType> sdkBuildTypeProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new HttpServiceWrapperModule_HttpServiceWrapperFactory(module, sdkBuildTypeProvider, okHttpClientProvider);
  }

  /**
   * The static method takes Provider<OkHttpClient>, not a client, so a caller holding a ready
   * client must wrap it in a Provider first.
   */
  public static ServiceWrapper httpServiceWrapper(HttpServiceWrapperModule instance,
      SdkBuildType sdkBuildType, Provider<OkHttpClient> okHttpClient) {
    // A null wrapper from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.httpServiceWrapper(sdkBuildType, okHttpClient));
  }
}
