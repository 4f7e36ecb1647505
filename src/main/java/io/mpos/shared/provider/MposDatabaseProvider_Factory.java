/*
 * Creates an MposDatabaseProvider for Dagger from an SqlDriverFactory: get() resolves the driver
 * factory and calls newInstance, which invokes the constructor directly.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;

import io.mpos.platform.SqlDriverFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MposDatabaseProvider_Factory implements Factory<MposDatabaseProvider> {
  private final Provider<SqlDriverFactory> driverFactoryProvider;

  public MposDatabaseProvider_Factory(Provider<SqlDriverFactory> driverFactoryProvider) {
    this.driverFactoryProvider = driverFactoryProvider;
  }

  @Override
  public MposDatabaseProvider get() {
    // Each call resolves the driver factory again and builds a new MposDatabaseProvider; nothing
    // is cached in this class.
    return newInstance(driverFactoryProvider.get());
  }

  public static MposDatabaseProvider_Factory create(
      Provider<SqlDriverFactory> driverFactoryProvider) {
    return new MposDatabaseProvider_Factory(driverFactoryProvider);
  }

  public static MposDatabaseProvider newInstance(SqlDriverFactory driverFactory) {
    // The driver factory is passed to the constructor as received, with no null check.
    return new MposDatabaseProvider(driverFactory);
  }
}
