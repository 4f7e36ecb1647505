/*
 * Calls block with attempt index 0, 1, 2 and so on, repeating while it returns an Error that
 * shouldRepeat accepts, and returns the first other result.
 */
package io.mpos.shared.util

import io.mpos.shared.CommonResult

suspend fun <A, E> retryWhile(
    shouldRepeat: (E) -> Boolean,
    block: suspend (Int) -> CommonResult<A, E>
): CommonResult<A, E> {
    var i = 0
    var result = block(i)
    while (true) {
        if (result is CommonResult.Error && shouldRepeat(result.error)) {
            result = block(++i)
        } else {
            return result
        }
    }
}
