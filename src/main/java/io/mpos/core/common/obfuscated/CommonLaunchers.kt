/*
 * Bridges a suspending block that returns a CommonResult to a callback listener: the block runs in
 * a coroutine launched on the receiver scope, success values go to onSuccess and errors go to
 * onFailure.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun <T> CoroutineScope.launchWithListener(listener: ResultCallback2<T>, block: suspend () -> CommonResult<T, MposError>) {
    this.launch {
        val result = block.invoke()
        when (result) {
            is CommonResult.Success -> listener.onSuccess(result.value)
            is CommonResult.Error -> listener.onFailure(result.error)
        }
    }
}
