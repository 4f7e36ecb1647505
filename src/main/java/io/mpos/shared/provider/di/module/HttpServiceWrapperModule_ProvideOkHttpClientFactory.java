/*
 * Supplies an OkHttpClient to the Dagger graph by pulling a list of interceptors, a Profiler, a
 * JWT authentication Interceptor and an AssetsHandler from their providers and handing them to
 * HttpServiceWrapperModule.provideOkHttpClient. get() resolves each provider and then delegates to
 * the static provideOkHttpClient, which calls the module and rejects a null result. Nothing is
 * cached here, so every get() resolves the providers again and asks the module anew; whether
 * callers see the same client is up to the module or the providers.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Profiler;

import java.util.List;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public final class HttpServiceWrapperModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * The module instance whose provideOkHttpClient builds the client, held for the life of the
   * factory.
   */
  private final HttpServiceWrapperModule module;

  private final Provider<List<Interceptor>> interceptorsProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<Interceptor> jwtAuthenticationInterceptorProvider;

  private final Provider<AssetsHandler> assetsHandlerProvider;

  public HttpServiceWrapperModule_ProvideOkHttpClientFactory(
      HttpServiceWrapperModule module,
      Provider<List<Interceptor>> interceptorsProvider,
      Provider<Profiler> profilerProvider,
      Provider<Interceptor> jwtAuthenticationInterceptorProvider,
      Provider<AssetsHandler> assetsHandlerProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
    this.profilerProvider = profilerProvider;
    this.jwtAuthenticationInterceptorProvider = jwtAuthenticationInterceptorProvider;
    this.assetsHandlerProvider = assetsHandlerProvider;
  }

  @Override
  public OkHttpClient get() {
    // Providers are resolved left to right, once per call, in the parameter order the module
    // method expects.
    return provideOkHttpClient(module, interceptorsProvider.get(), profilerProvider.get(), jwtAuthenticationInterceptorProvider.get(), assetsHandlerProvider.get());
  }

  /**
   * Same result as the constructor; the providers are only stored, so no dependency is built until
   * get() runs.
   */
  public static HttpServiceWrapperModule_ProvideOkHttpClientFactory create(
      HttpServiceWrapperModule module,
      Provider<List<Interceptor>> interceptorsProvider,
      Provider<Profiler> profilerProvider,
      Provider<Interceptor> jwtAuthenticationInterceptorProvider,
      Provider<AssetsHandler> assetsHandlerProvider) {
    return new HttpServiceWrapperModule_ProvideOkHttpClientFactory(module, interceptorsProvider, profilerProvider, jwtAuthenticationInterceptorProvider, assetsHandlerProvider);
  }

  /**
   * Static entry for callers that already hold the dependencies; checkNotNullFromProvides throws
   * NullPointerException when the module returns null.
   */
  public static OkHttpClient provideOkHttpClient(HttpServiceWrapperModule instance,
      List<Interceptor> interceptors, Profiler profiler, Interceptor jwtAuthenticationInterceptor,
      AssetsHandler assetsHandler) {
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient(interceptors, profiler, jwtAuthenticationInterceptor, assetsHandler));
  }
}
