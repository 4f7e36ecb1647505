/*
 * Binds Executor within ProviderScope to the shared Bolts Task.BACKGROUND_EXECUTOR instead of
 * creating a new executor.
 */
package io.mpos.shared.provider.di.module

import bolts.Task
import dagger.Module
import dagger.Provides
import io.mpos.shared.provider.di.ProviderScope
import java.util.concurrent.Executor

@Module
internal open class ExecutorsModule {

    @ProviderScope
    @Provides
    open fun provideExecutorService(): Executor {
        return Task.BACKGROUND_EXECUTOR
    }
}
