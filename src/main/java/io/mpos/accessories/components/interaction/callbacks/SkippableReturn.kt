/*
 * Outcome of a skippable input without a value: accepted, skipped, or aborted.
 */
package io.mpos.accessories.components.interaction.callbacks

sealed class SkippableReturn {
    object Accept : SkippableReturn()
    object Skip : SkippableReturn()
    object Abort : SkippableReturn()
}
