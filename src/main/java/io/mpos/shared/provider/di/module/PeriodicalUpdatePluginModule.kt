package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker
import io.mpos.shared.TransactionPlugin

import javax.inject.Singleton

/**
 * Dagger module responsible for providing the plugins used by periodical updates.
 */
@Module
internal class PeriodicalUpdatePluginModule {

    /**
     * Singletons, so every injected PeriodicalUpdateRunner shares the same tracker and transaction
     * plugin.
     */
    @Provides
    @Singleton
    internal fun accessoryUpdateTrackerPlugin(): AccessoryUpdateTracker = AccessoryUpdateTracker()

    @Singleton
    @Provides
    fun transactionPlugin() = TransactionPlugin()
}
