/*
 * A single callback through which a component reports a failed step as an MposError.
 */
package io.mpos.accessories.components

import io.mpos.errors.MposError

interface ErrorListener {
    fun failure(error: MposError)
}
