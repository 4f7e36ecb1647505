/*
 * Supplies the list of OkHttp Interceptors from HttpServiceWrapperModule.interceptors(), which
 * takes no inputs. The factory keeps no list of its own, so each get() returns whatever the module
 * produces on that call.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import okhttp3.Interceptor;

public final class HttpServiceWrapperModule_InterceptorsFactory implements Factory<List<Interceptor>> {
  private final HttpServiceWrapperModule module;

  public HttpServiceWrapperModule_InterceptorsFactory(HttpServiceWrapperModule module) {
    this.module = module;
  }

  @Override
  public List<Interceptor> get() {
    return interceptors(module);
  }

  public static HttpServiceWrapperModule_InterceptorsFactory create(
      HttpServiceWrapperModule module) {
    return new HttpServiceWrapperModule_InterceptorsFactory(module);
  }

  public static List<Interceptor> interceptors(HttpServiceWrapperModule instance) {
    // An empty list passes this check; only a null list throws.
    return Preconditions.checkNotNullFromProvides(instance.interceptors());
  }
}
