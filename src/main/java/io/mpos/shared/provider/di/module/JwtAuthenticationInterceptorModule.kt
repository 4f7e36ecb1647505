/*
 * Binds the JWT token repository interface to its default implementation as a singleton. It also
 * exposes JwtAuthenticationInterceptor under the named Interceptor key that provideOkHttpClient
 * injects.
 */
package io.mpos.shared.provider.di.module

import dagger.Binds
import dagger.Module

import io.mpos.network.jwt.DefaultJwtTokenRepository
import io.mpos.network.jwt.JwtAuthenticationInterceptor
import io.mpos.network.jwt.JwtTokenRepository

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.Interceptor

@Module
internal interface JwtAuthenticationInterceptorModule {

    @Binds
    @Singleton
    fun bindJwtTokenRepository(
        jwtTokenRepository: DefaultJwtTokenRepository
    ): JwtTokenRepository

    /**
     * This binding carries no scope of its own.
     */
    @Binds
    @Named("JwtAuthenticationInterceptor")
    fun bindJwtAuthenticationInterceptor(
        interceptor: JwtAuthenticationInterceptor,
    ): Interceptor
}
