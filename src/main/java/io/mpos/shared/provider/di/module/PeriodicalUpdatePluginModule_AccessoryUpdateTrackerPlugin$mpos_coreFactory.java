/*
 * Supplies the AccessoryUpdateTracker that PeriodicalUpdatePluginModule creates, with no inputs of
 * its own. get() forwards to the static accessoryUpdateTrackerPlugin$mpos_core, which calls the
 * module and rejects null. Its type is one of the inputs the PeriodicalUpdateRunner factory in
 * this package consumes.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;

public final class PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory implements Factory<AccessoryUpdateTracker> {
  private final PeriodicalUpdatePluginModule module;

  public PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory(
      PeriodicalUpdatePluginModule module) {
    this.module = module;
  }

  @Override
  public AccessoryUpdateTracker get() {
    return accessoryUpdateTrackerPlugin$mpos_core(module);
  }

  public static PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory create(
      PeriodicalUpdatePluginModule module) {
    return new PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory(module);
  }

  public static AccessoryUpdateTracker accessoryUpdateTrackerPlugin$mpos_core(
      PeriodicalUpdatePluginModule instance) {
    // A null tracker from the module raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.accessoryUpdateTrackerPlugin$mpos_core());
  }
}
