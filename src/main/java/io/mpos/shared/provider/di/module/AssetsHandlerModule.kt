/*
 * Gives a singleton AssetsHandler, initialised with the loader before the instance is fetched; the
 * loader binding throws until a platform subclass overrides assetsLoader.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.platform.AssetsLoader
import io.mpos.shared.helper.AssetsHandler
import javax.inject.Singleton

@Module
open class AssetsHandlerModule {

    @Provides
    @Singleton
    fun assetsHandler(assetsLoader: AssetsLoader): AssetsHandler {
        AssetsHandler.init(assetsLoader)
        return AssetsHandler.getInstance()
    }

    @Provides
    @Singleton
    open fun assetsLoader(): AssetsLoader = throw NotImplementedError("Provide native platform implementation")
}
