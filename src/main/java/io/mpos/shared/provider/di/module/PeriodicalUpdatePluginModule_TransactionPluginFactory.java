/*
 * Supplies the TransactionPlugin from PeriodicalUpdatePluginModule. get() calls the static
 * transactionPlugin, which asks the module and throws NullPointerException on null. The
 * PeriodicalUpdateRunner factory in this package takes a TransactionPlugin as its last input.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.TransactionPlugin;

public final class PeriodicalUpdatePluginModule_TransactionPluginFactory implements Factory<TransactionPlugin> {
  private final PeriodicalUpdatePluginModule module;

  public PeriodicalUpdatePluginModule_TransactionPluginFactory(
      PeriodicalUpdatePluginModule module) {
    this.module = module;
  }

  @Override
  public TransactionPlugin get() {
    return transactionPlugin(module);
  }

  public static PeriodicalUpdatePluginModule_TransactionPluginFactory create(
      PeriodicalUpdatePluginModule module) {
    return new PeriodicalUpdatePluginModule_TransactionPluginFactory(module);
  }

  public static TransactionPlugin transactionPlugin(PeriodicalUpdatePluginModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.transactionPlugin());
  }
}
