/*
 * Turns callback-style APIs and timeouts into coroutine calls: suspendCall runs a callback-taking
 * block on the given context and suspends until the callback delivers a value, and withTimeout
 * wraps a block's result in CommonResult.
 */
package io.mpos.shared.util

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

suspend fun <T> suspendCall(context: CoroutineContext, block: ((T) -> Unit) -> Unit): T = withContext(context) {
    suspendCancellableCoroutine { continuation ->
        block { value ->
            try {
                // A second callback call makes resume throw IllegalStateException, which is logged
                // and not rethrown.
                continuation.resume(value)
            } catch (e: IllegalStateException) {
                logError("suspendCall", "callback lambda was called more then once", e)
            }
        }
    }
}

/**
 * On timeout withTimeoutOrNull yields null, which becomes an ACCESSORY_ERROR result.
 */
suspend inline fun <T> withTimeout(timeoutMs: Long, crossinline block: () -> T): CommonResult<T, MposError> =
    withTimeoutOrNull(timeoutMs) {
        CommonResult.Success(block())
    }
        ?: CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR))
