/*
 * Outcome of a void: pending, completed, or failed with an MposError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

sealed class VoidResult {
    object Pending : VoidResult()
    object Completed : VoidResult()
    data class Failed(val error: MposError) : VoidResult()
}
