/*
 * Supplies the event dispatcher's executor, the dispatcher and the main scope provider; the last
 * two throw NotImplementedError until a platform subclass overrides them.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.platform.EventDispatcher
import io.mpos.platform.MainScopeProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Singleton

@Module
open class EventDispatcherModule {

    @Provides
    @EventDispatcherExecutor
    open fun provideExecutor(): ExecutorService {
        // One named thread runs dispatched tasks one at a time, in submission order; the binding
        // is unscoped, so each injection builds a new executor.
        return Executors.newSingleThreadExecutor { Thread(it, "io.payworks.mpos-event.dispatcher") }
    }

    @Provides
    open fun provideEventDispatcher(@EventDispatcherExecutor executorService: ExecutorService): EventDispatcher {
        // Must override in native interface
        throw NotImplementedError("Provide native platform implementation")
    }

    @Provides
    @Singleton
    open fun provideCoroutineScopes(): MainScopeProvider {
        throw NotImplementedError("Provide native platform implementation")
    }
}
