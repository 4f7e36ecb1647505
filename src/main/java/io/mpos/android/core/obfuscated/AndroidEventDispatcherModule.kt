/*
 * Supplies the Android threading setup: coroutine scopes run on Dispatchers.Main, and events go
 * through a Handler bound to the main looper, together with the injected executor.
 */
package io.mpos.android.core.obfuscated

import android.os.Handler
import android.os.Looper
import io.mpos.platform.EventDispatcher
import io.mpos.platform.MainScopeProvider
import io.mpos.shared.provider.di.module.EventDispatcherModule
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.Dispatchers

class AndroidEventDispatcherModule() : EventDispatcherModule() {
    override fun provideCoroutineScopes(): MainScopeProvider {
        return MainScopeProvider(Dispatchers.Main)
    }

    override fun provideEventDispatcher(executorService: ExecutorService): EventDispatcher {
        // The Handler uses the main looper, not the calling thread's looper, so this works from
        // any thread.
        return HandlerEventDispatcher(Handler(Looper.getMainLooper()), executorService)
    }
}
