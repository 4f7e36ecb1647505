/*
 * Builds the HTTP stack that backend calls go through. provideOkHttpClient appends the JWT
 * interceptor and two logging interceptors to the injected interceptor list and passes them to
 * createHttpClient, which sets the cache, timeouts, TLS specs and socket factory.
 * httpServiceWrapper then wraps that client, together with a BackendObjectMapper, in an
 * OkHttpService. The client arrives through a Provider, so it is built inside the try block, where
 * key, certificate and TLS setup failures are caught. The module also binds the SdkBackendApi as a
 * RoutingBackendApi.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides

import io.mpos.backend.api.SdkBackendApi
import io.mpos.core.common.obfuscated.OkHttpService
import io.mpos.core.common.obfuscated.PayworksBackendApi
import io.mpos.core.common.obfuscated.ProfilingInterceptor
import io.mpos.core.common.obfuscated.RoutingBackendApi
import io.mpos.core.common.obfuscated.ServiceWrapper
import io.mpos.core.common.obfuscated.SslContextFactory
import io.mpos.core.common.obfuscated.SslFailingHttpClient
import io.mpos.core.common.obfuscated.StubBackendApi
import io.mpos.logger.logError
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper

import java.io.File
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit

import javax.inject.Named
import javax.inject.Provider
import javax.inject.Singleton

import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

/**
 * Provides instances of [Interceptor] and [OkHttpClient] for ServiceWrapper construction.
 */
@Module(
    includes = [
        JwtAuthenticationInterceptorModule::class
    ]
)
open class HttpServiceWrapperModule {

    @Provides
    @Singleton
    open fun httpServiceWrapper(
        sdkBuildType: SdkBuildType,
        okHttpClient: Provider<OkHttpClient>
    ): ServiceWrapper = try {
        // Calling get() here is the first point where the singleton client is built, so exceptions
        // thrown while creating its SSL context surface inside this try.
        OkHttpService(
            okHttpClient.get(),
            BackendObjectMapper()
        )
    } catch (throwable: Throwable) {
        // Only these five exception types are converted. Any other throwable, including errors, is
        // rethrown, so component creation fails.
        when (throwable) {
            is KeyStoreException,
            is CertificateException,
            is IOException,
            is KeyManagementException,
            is NoSuchAlgorithmException -> {
                logError(TAG, "SSL pinning failed: ${throwable.message}", throwable)
                // The returned wrapper holds the caught exception in place of a working OkHttp
                // client, and the error is logged first.
                SslFailingHttpClient(throwable)
            }
            else -> throw throwable
        }
    }

    /**
     * Empty by default; the class is open so a subclass can supply extra interceptors.
     * provideOkHttpClient places these before the JWT and logging interceptors.
     */
    @Provides
    @Singleton
    open fun interceptors(): List<Interceptor> = emptyList()

    @Provides
    @Singleton
    @JvmName("provideBackendApi\$mpos_core")
    internal fun provideBackendApi(
        payworksBackendApi: PayworksBackendApi
    ): SdkBackendApi {
        // Both APIs are fixed when the singleton is created: the injected PayworksBackendApi and a
        // new StubBackendApi.
        return RoutingBackendApi(payworksBackendApi, StubBackendApi())
    }

    /**
     * Interceptor order is: injected ones, then JWT, then debug logger, then release logger.
     * OkHttp runs application interceptors in list order, so both loggers see requests after the
     * JWT interceptor has handled them.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        interceptors: List<@JvmSuppressWildcards Interceptor>,
        profiler: Profiler,
        @Named("JwtAuthenticationInterceptor") jwtAuthenticationInterceptor: Interceptor,
        assetsHandler: AssetsHandler
    ): OkHttpClient = createHttpClient(
            interceptors = interceptors
            .plus(jwtAuthenticationInterceptor)
            .plus(createDebugHttpLoggerInterceptor())
            .plus(createReleaseHttpLoggerInterceptor()),
            profiler = profiler
        )

    /**
     * Call timeout is CONNECT_TIMEOUT + 2 × READ_WRITE_TIMEOUT = 10 + 60 = 70 seconds for the
     * whole call.
     */
    companion object {
        /**
         * Creates an OkHttpClient with the default settings.
         *
         * @return OkHttpClient instance with the default settings
         */
        fun createHttpClient(
            interceptors: List<Interceptor>,
            profiler: Profiler
        ): OkHttpClient = OkHttpClient.Builder()
            .cache(Cache(File("/cacheDir"), MAX_CACHE_SIZE))
            .addNetworkInterceptor(ProfilingInterceptor(profiler))
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
            .callTimeout(CONNECT_TIMEOUT + (READ_WRITE_TIMEOUT * 2), TimeUnit.SECONDS)
            .apply {
                // These are added as application interceptors, while ProfilingInterceptor is a
                // network interceptor and so sits nearer the wire than all of them.
                interceptors.forEach {
                    addInterceptor(it)
                }
            }
            .connectionSpecs(
                listOf(
                    ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build(),
                    ConnectionSpec.CLEARTEXT
                )
            )
            .apply {
                // Connections allow TLS 1.2 with modern cipher suites, or cleartext. Creating the
                // SSL holder can throw the key and certificate exceptions that httpServiceWrapper
                // catches.
                SslContextFactory.SslHolder.createSslHolder().apply {
                    sslSocketFactory(sslFactory, x509TrustManager)
                }
            }
            .build()
    }
}
