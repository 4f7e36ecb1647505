/*
 * Dagger factory that makes a new DefaultJwtTokenRepository, with no dependencies, on every get,
 * while create always hands back one shared factory.
 */
package io.mpos.network.jwt;

import dagger.internal.Factory;

public final class DefaultJwtTokenRepository_Factory implements Factory<DefaultJwtTokenRepository> {
  @Override
  public DefaultJwtTokenRepository get() {
    return newInstance();
  }

  public static DefaultJwtTokenRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultJwtTokenRepository newInstance() {
    return new DefaultJwtTokenRepository();
  }

  /**
   * The holder class creates the shared factory only when create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    private static final DefaultJwtTokenRepository_Factory INSTANCE = new DefaultJwtTokenRepository_Factory();
  }
}
