/*
 * Returns its receiver unchanged; applied to a when, it forces exhaustive branches.
 */
package io.mpos.utils

val <T> T.exhaustive: T
    get() = this
