/*
 * Adapts a suspend-based configuration store to callback-style storage: each operation launches a
 * coroutine on the held scope and passes the store call's result, with the listener, to
 * launchWithListener. Writes and deletes turn success into a null payload and pass errors through
 * unchanged.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.provider.configuration.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class CoroutineConfigurationStorage(
    private val delegate: ConfigurationStore,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : ConfigurationStorage {

    override fun getConfiguration(listener: ResultCallback2<Configuration>) {
        coroutineScope.launchWithListener(listener) {
            delegate.loadConfiguration()
        }
    }

    override fun setConfiguration(configuration: Configuration, listener: ResultCallback2<Void?>) {
        coroutineScope.launchWithListener(listener) {
            when (val result = delegate.saveConfiguration(configuration)) {
                is CommonResult.Error -> result
                is CommonResult.Success -> CommonResult.Success(null)
            }
        }
    }

    override fun deleteConfiguration(listener: ResultCallback2<Void?>) {
        coroutineScope.launchWithListener(listener) {
            when (val result = delegate.clearConfiguration()) {
                is CommonResult.Error -> result
                is CommonResult.Success -> CommonResult.Success(null)
            }
        }
    }
}
