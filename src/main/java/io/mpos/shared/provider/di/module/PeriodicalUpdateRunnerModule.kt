/*
 * Assembles the runner for periodic accessory updates. It creates a ProcessTracker and a
 * DefaultAccessoryModule around the DefaultProvider. It passes them to an AccessoryUpdateRunner,
 * along with a scheduled executor, the @Initial executor config and the two plugins.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides

import io.mpos.core.common.obfuscated.AccessoryUpdateRunner
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker
import io.mpos.shared.TransactionPlugin
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner

import java.util.concurrent.Executors

/**
 * Dagger module responsible for providing components related to periodical updates.
 *
 */
@Module
internal class PeriodicalUpdateRunnerModule {

    /**
     * Unscoped, so each injection builds a new runner with its own tracker, accessory module and
     * thread pool. The plugins passed in are the singletons.
     */
    @Provides
    internal fun periodicalUpdateRunner(
        defaultProvider: DefaultProvider,
        @Initial executorConfig: ExecutorConfig,
        accessoryUpdateTrackerPlugin: AccessoryUpdateTracker,
        transactionPlugin: TransactionPlugin
    ): PeriodicalUpdateRunner {

        val processTracker = ProcessTracker()
        val accessoryModuleController = DefaultAccessoryModule(defaultProvider, processTracker)

        // The scheduled pool has DEFAULT_EXECUTOR_THREAD_POOL threads (one), so its scheduled
        // tasks run one at a time.
        return AccessoryUpdateRunner(
            provider = defaultProvider,
            accessoryModule = accessoryModuleController,
            executorService = Executors.newScheduledThreadPool(DEFAULT_EXECUTOR_THREAD_POOL),
            executorConfig = executorConfig,
            transactionPlugin = transactionPlugin,
            accessoryUpdateTrackerPlugin = accessoryUpdateTrackerPlugin
        )
    }
}
