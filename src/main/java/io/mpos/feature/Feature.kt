/*
 * Contract for a state holder: observers read states, and inputs arrive through send.
 */
package io.mpos.feature

import kotlinx.coroutines.flow.StateFlow

interface Feature<S, A> {
    val states: StateFlow<S>
    fun send(action: A)
}
