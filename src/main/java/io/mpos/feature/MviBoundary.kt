package io.mpos.feature

import kotlinx.coroutines.flow.Flow

/**
 * The boundary between a feature and the UI implementation. Views send events to the interface
 * and observe changes to the view state.
 */
interface MviBoundary<in E, out V> {

    /**
     * Send an event to the underlying feature.
     */
    fun send(event: E)

    /**
     * A [Flow] of view state changes from the feature.
     */
    fun viewStates(): Flow<V>

    fun addViewStateCallback(key: String, callback: (V) -> Unit)

    fun removeViewStateCallback(key: String)


}
