/*
 * Outcome of an input that cannot be skipped: an accepted value or an abort.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class ValueReturn<out T> {
    data class Accepted<T>(val value: T) : ValueReturn<T>()
    object Aborted : ValueReturn<Nothing>()
}
