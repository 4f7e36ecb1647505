/*
 * Builds a StateFlow from a shared flow that replays one value, emitting the initial value first
 * so value has an entry to read.
 */
package io.mpos.feature

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

internal class FeatureStateFlow<T>(initialValue: T) : MutableSharedFlow<T> by MutableSharedFlow(1), StateFlow<T> {
    init {
        tryEmit(initialValue)
    }

    override val value: T
        get() = replayCache[0]
}
