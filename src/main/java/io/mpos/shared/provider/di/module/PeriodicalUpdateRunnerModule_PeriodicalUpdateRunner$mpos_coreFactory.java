/*
 * Assembles a PeriodicalUpdateRunner by passing a DefaultProvider, an ExecutorConfig, an
 * AccessoryUpdateTracker and a TransactionPlugin to PeriodicalUpdateRunnerModule. get() resolves
 * all four providers on each call and forwards the values to the static method, which calls the
 * module and refuses a null runner. The tracker and plugin types match what the
 * PeriodicalUpdatePluginModule factories in this package supply. The DefaultProvider and
 * ExecutorConfig come from providers passed to the constructor.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.updatecheck.ExecutorConfig;
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner;

import javax.inject.Provider;

public final class PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory implements Factory<PeriodicalUpdateRunner> {
  private final PeriodicalUpdateRunnerModule module;

  /**
   * Holds a Provider of DefaultProvider; the DefaultProvider value is obtained only when get()
   * calls it.
   */
  private final Provider<DefaultProvider> defaultProvider;

  private final Provider<ExecutorConfig> executorConfigProvider;

  private final Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider;

  private final Provider<TransactionPlugin> transactionPluginProvider;

  public PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory(
      PeriodicalUpdateRunnerModule module, Provider<DefaultProvider> defaultProvider,
      Provider<ExecutorConfig> executorConfigProvider,
      Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider,
      Provider<TransactionPlugin> transactionPluginProvider) {
    this.module = module;
    this.defaultProvider = defaultProvider;
    this.executorConfigProvider = executorConfigProvider;
    this.accessoryUpdateTrackerPluginProvider = accessoryUpdateTrackerPluginProvider;
    this.transactionPluginProvider = transactionPluginProvider;
  }

  @Override
  public PeriodicalUpdateRunner get() {
    // The four providers are resolved left to right in parameter order on every call, and none of
    // the results is kept.
    return periodicalUpdateRunner$mpos_core(module, defaultProvider.get(), executorConfigProvider.get(), accessoryUpdateTrackerPluginProvider.get(), transactionPluginProvider.get());
  }

  public static PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory create(
      PeriodicalUpdateRunnerModule module, Provider<DefaultProvider> defaultProvider,
      Provider<ExecutorConfig> executorConfigProvider,
      Provider<AccessoryUpdateTracker> accessoryUpdateTrackerPluginProvider,
      Provider<TransactionPlugin> transactionPluginProvider) {
    // Equivalent to the constructor; no provider is resolved until get() runs.
    return new PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory(module, defaultProvider, executorConfigProvider, accessoryUpdateTrackerPluginProvider, transactionPluginProvider);
  }

  public static PeriodicalUpdateRunner periodicalUpdateRunner$mpos_core(
      PeriodicalUpdateRunnerModule instance, DefaultProvider defaultProvider,
      ExecutorConfig executorConfig, AccessoryUpdateTracker accessoryUpdateTrackerPlugin,
      TransactionPlugin transactionPlugin) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.periodicalUpdateRunner$mpos_core(defaultProvider, executorConfig, accessoryUpdateTrackerPlugin, transactionPlugin));
  }
}
