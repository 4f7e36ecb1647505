/*
 * Models an outcome that holds either a success value or an error value.
 */
package io.mpos.shared

public sealed class CommonResult<out A, out E> {
    public data class Success<A>(val value: A) : CommonResult<A, Nothing>()
    public data class Error<E>(val error: E) : CommonResult<Nothing, E>()
}
