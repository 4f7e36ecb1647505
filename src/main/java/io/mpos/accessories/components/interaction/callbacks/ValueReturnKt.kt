/*
 * Unwraps an Accepted value. On Aborted, block receives a Success wrapping the abort and must not
 * return.
 */
package io.mpos.accessories.components.interaction.callbacks

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult

fun <T> ValueReturn<T>.getOrHandleAbort(block: (CommonResult<ValueReturn<T>, MposError>) -> Nothing): T = when(this) {
    is ValueReturn.Accepted -> value
    is ValueReturn.Aborted -> block(CommonResult.Success(this))
}
