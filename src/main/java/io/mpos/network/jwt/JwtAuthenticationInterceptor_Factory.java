/*
 * Dagger factory for JwtAuthenticationInterceptor. It stores three providers: the token
 * repository, the feature toggle manager provider and the provider-mode URLs. On every get it
 * resolves all three again and passes them to newInstance in that order. create only wraps the
 * providers it is given, so none of them is called until get runs.
 */
package io.mpos.network.jwt;

import dagger.internal.Factory;

import io.mpos.core.common.obfuscated.ProviderModeUrls;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;

import javax.inject.Provider;

public final class JwtAuthenticationInterceptor_Factory 
    implements Factory<JwtAuthenticationInterceptor> {
  private final Provider<JwtTokenRepository> jwtTokenRepositoryProvider;

  private final Provider<FeatureToggleManagerProvider> ftmProvider;

  private final Provider<ProviderModeUrls> serviceConfigProvider;

  public JwtAuthenticationInterceptor_Factory(
      Provider<JwtTokenRepository> jwtTokenRepositoryProvider,
      Provider<FeatureToggleManagerProvider> ftmProvider,
      Provider<ProviderModeUrls> serviceConfigProvider) {
    this.jwtTokenRepositoryProvider=jwtTokenRepositoryProvider;
    this.ftmProvider=ftmProvider;
    this.serviceConfigProvider=serviceConfigProvider;
  }

  @Override
  public JwtAuthenticationInterceptor get() {
    // Each provider is asked once per call, so an unscoped binding gives each new interceptor its
    // own fresh dependencies.
    return newInstance(jwtTokenRepositoryProvider.get(),ftmProvider.get(),serviceConfigProvider.get());
  }

  public static JwtAuthenticationInterceptor_Factory create(
      Provider<JwtTokenRepository> jwtTokenRepositoryProvider,
      Provider<FeatureToggleManagerProvider> ftmProvider,
      Provider<ProviderModeUrls> serviceConfigProvider) {
    return new JwtAuthenticationInterceptor_Factory(jwtTokenRepositoryProvider, ftmProvider, serviceConfigProvider);
  }

  /**
   * This path builds the interceptor directly and skips the providers, for callers that already
   * hold the three dependencies.
   */
  public static JwtAuthenticationInterceptor newInstance(JwtTokenRepository jwtTokenRepository, FeatureToggleManagerProvider ftm, ProviderModeUrls serviceConfig) {
    return new JwtAuthenticationInterceptor(jwtTokenRepository, ftm, serviceConfig);
  }
}
