/*
 * Declares suspending operations to save, load and clear one Configuration; each returns a
 * CommonResult holding either the value or an MposError, so callers must run inside a coroutine.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.provider.configuration.Configuration

interface ConfigurationStore {

    suspend fun saveConfiguration(configuration: Configuration): CommonResult<Unit, out MposError>

    suspend fun loadConfiguration(): CommonResult<out Configuration, out MposError>

    suspend fun clearConfiguration(): CommonResult<Unit, out MposError>

}
