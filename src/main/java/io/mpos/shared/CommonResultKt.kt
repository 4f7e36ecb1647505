/*
 * Adds combinators over CommonResult that branch on Success or Error. Mapping and chaining change
 * one side and pass the other through unchanged. The getters return the held value or null. The
 * inline hooks run a side effect and return the same result, so calls can be chained. Handlers
 * typed to return Nothing cannot return normally, which lets getOrHandleError and ifError leave
 * the caller's flow on error.
 */
@file:JvmName("CommonResultKt")

package io.mpos.shared

/**
 * Passes a success through unchanged; an error is replaced by whatever result the block returns,
 * which may be a success.
 */
public fun <A, E, E2> CommonResult<A, E>.flatMapError(block: (error: E) -> CommonResult<A, E2>): CommonResult<A, E2> {
    return when (val result = this) {
        is CommonResult.Success -> result
        is CommonResult.Error -> block(result.error)
    }
}

/**
 * Chains a step that can fail; on an error the block is not called and the error is returned as
 * is.
 */
public fun <A, A2, E> CommonResult<A, E>.flatMapSuccess(block: (value: A) -> CommonResult<A2, E>): CommonResult<A2, E> {
    return when (val result = this) {
        is CommonResult.Success -> block(result.value)
        is CommonResult.Error -> result
    }
}

public fun <A, A2, E> CommonResult<A, E>.map(block: (value: A) -> A2): CommonResult<A2, E> {
    return when (val result = this) {
        is CommonResult.Success -> CommonResult.Success(block(result.value))
        is CommonResult.Error -> result
    }
}

public fun <A, E, E2> CommonResult<A, E>.mapError(block: (error: E) -> E2): CommonResult<A, E2> {
    return when (val result = this) {
        is CommonResult.Success -> result
        is CommonResult.Error -> CommonResult.Error(block(result.error))
    }
}

/**
 * A success that holds null returns the same null as an error does.
 */
public fun <A, E> CommonResult<A, E>.getOrNull(): A? {
    return when (val result = this) {
        is CommonResult.Success -> result.value
        is CommonResult.Error -> null
    }
}

public fun <A, E> CommonResult<A, E>.errorOrNull(): E? {
    return when (val result = this) {
        is CommonResult.Success -> null
        is CommonResult.Error -> result.error
    }
}

public fun <A, E> CommonResult<A, E>.getOrHandleError(block: (error: CommonResult<A, E>) -> Nothing): A {
    return when (val result = this) {
        is CommonResult.Success -> result.value
        is CommonResult.Error -> block(result)
    }
}

public inline fun <A, E> CommonResult<A, E>.ignoreResult(reason: String) {
    val message = "Ignoring $this due to: $reason"
}

public inline fun <A, E> CommonResult<A, E>.ifError(block: (error: CommonResult<A, E>) -> Nothing) {
    if (this is CommonResult.Error) {
        block(this)
    }
}

public inline fun <A, E> CommonResult<A, E>.onSuccess(block: (value: A) -> Unit): CommonResult<A, E> {
    if (this is CommonResult.Success) {
        block(value)
    }
    return this
}

public inline fun <A, E> CommonResult<A, E>.onError(block: (error: E) -> Unit): CommonResult<A, E> {
    if (this is CommonResult.Error) {
        block(error)
    }
    return this
}
