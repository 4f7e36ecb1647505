/*
 * Provides the Android assets loader for dependency injection, built from the app Context.
 */
package io.mpos.android.core.obfuscated

import android.content.Context
import io.mpos.android.shared.AndroidAssetsLoader
import io.mpos.platform.AssetsLoader
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.provider.di.module.AssetsHandlerModule

class AndroidAssetsModule(private val context: Context) : AssetsHandlerModule() {
    override fun assetsLoader(): AssetsLoader {
        // Each loader that is provided is also passed to AssetsHandler.init before it is returned.
        return AndroidAssetsLoader(context).also {
            AssetsHandler.init(it)
        }
    }
}
