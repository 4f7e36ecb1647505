/*
 * Outcome of a skippable input. Only Accept carries the entered value; Skip and Abort carry none.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class SkippableValueReturn<T> {
    data class Accept<T>(val value: T) : SkippableValueReturn<T>()
    class Skip<T> : SkippableValueReturn<T>()
    class Abort<T> : SkippableValueReturn<T>()
}
