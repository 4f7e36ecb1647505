/*
 * Dagger Factory for DefaultTransactionProvider that holds one javax.inject.Provider for each
 * argument of the injected constructor. Each get call resolves all six and builds a new instance
 * through newInstance.
 */
package io.mpos.shared.transactionprovider;

import dagger.internal.Factory;

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.platform.MainScopeProvider;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;

import javax.inject.Provider;

/**
 * Its Provider type is javax.inject.Provider, not the payment Provider used elsewhere in this
 * package.
 */
public final class DefaultTransactionProvider_Factory implements Factory<DefaultTransactionProvider> {
  /**
   * Supplies the DefaultProvider passed as the first constructor argument.
   */
  private final Provider<DefaultProvider> providerProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private final Provider<Profiler> profilerProvider;

  private final Provider<TransactionPlugin> transactionPluginProvider;

  private final Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider;

  /**
   * Supplies the object from which the provider's constructor takes the main scope for printing.
   */
  private final Provider<MainScopeProvider> mainScopeProvider;

  public DefaultTransactionProvider_Factory(Provider<DefaultProvider> providerProvider,
      Provider<DelayConfig> delayConfigProvider, Provider<Profiler> profilerProvider,
      Provider<TransactionPlugin> transactionPluginProvider,
      Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider,
      Provider<MainScopeProvider> mainScopeProvider) {
    this.providerProvider = providerProvider;
    this.delayConfigProvider = delayConfigProvider;
    this.profilerProvider = profilerProvider;
    this.transactionPluginProvider = transactionPluginProvider;
    this.accessoryUpdateTrackerPluginProvider = accessoryUpdateTrackerPluginProvider;
    this.mainScopeProvider = mainScopeProvider;
  }

  @Override
  public DefaultTransactionProvider get() {
    // The six providers are resolved in constructor argument order, and a new provider instance is
    // built on every call.
    return newInstance(providerProvider.get(), delayConfigProvider.get(), profilerProvider.get(), transactionPluginProvider.get(), accessoryUpdateTrackerPluginProvider.get(), mainScopeProvider.get());
  }

  /**
   * Static entry point that wraps the six providers in a new factory without resolving any of them
   * yet.
   */
  public static DefaultTransactionProvider_Factory create(
      Provider<DefaultProvider> providerProvider, Provider<DelayConfig> delayConfigProvider,
      Provider<Profiler> profilerProvider, Provider<TransactionPlugin> transactionPluginProvider,
      Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider,
      Provider<MainScopeProvider> mainScopeProvider) {
    return new DefaultTransactionProvider_Factory(providerProvider, delayConfigProvider, profilerProvider, transactionPluginProvider, accessoryUpdateTrackerPluginProvider, mainScopeProvider);
  }

  /**
   * Calls the injected constructor directly, so it runs the same wiring and shared-provider
   * replacement as get.
   */
  public static DefaultTransactionProvider newInstance(DefaultProvider provider,
      DelayConfig delayConfig, Profiler profiler, TransactionPlugin transactionPlugin,
      AccessoryUpdateTracker accessoryUpdateTrackerPlugin, MainScopeProvider mainScopeProvider) {
    return new DefaultTransactionProvider(provider, delayConfig, profiler, transactionPlugin, accessoryUpdateTrackerPlugin, mainScopeProvider);
  }
}
