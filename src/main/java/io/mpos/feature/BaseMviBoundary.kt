/*
 * Adapts a feature's state stream into view states for a UI layer and turns UI events into feature
 * actions. Subclasses supply both mappings. Nothing reaches the view flow or the callbacks until
 * start is called. Callbacks registered by key receive every view state, plus the current one when
 * they are added.
 */
package io.mpos.feature

import io.mpos.logger.logInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

abstract class BaseMviBoundary<E, V, S, A>(
    private val feature: Feature<S, A>,
    private val mainScope: CoroutineScope,
    initialState: V,
    private val tag: String
) : MviBoundary<E, V> {

    /**
     * Keyed by the caller's key, so adding again with an existing key replaces the earlier
     * callback.
     */
    private var callbacks = HashMap<String, (V) -> Unit>()

    /**
     * A StateFlow skips a value equal to the current one, so repeated equal view states reach no
     * callback.
     */
    private val viewState: MutableStateFlow<V> = MutableStateFlow(initialState)

    fun start() {
        // Each start collects the feature's states anew, so calling start twice maps every state
        // twice.
        feature.states
            .map { stateToViewState(it) }
            .onEach { viewState.emit(it) }
            .launchIn(mainScope)

        viewState
            .onEach { state ->
                callbacks.entries.forEach { it.value.invoke(state) }
            }
            .onEach { state -> logInfo(message = "VS: $state", tag = tag) }
            .launchIn(mainScope)
    }

    protected abstract suspend fun stateToViewState(featureState: S): V

    protected abstract fun eventToAction(event: E): A

    override fun viewStates(): StateFlow<V> = viewState


    override fun addViewStateCallback(key: String, callback: ((V) -> Unit)) {
        mainScope.launch {
            callbacks[key] = callback
            // A new callback gets the current view state at once, even before start.
            callback.invoke(viewState.value)
        }
    }

    override fun removeViewStateCallback(key: String) {
        // Runs on mainScope, like add.
        mainScope.launch {
            callbacks.remove(key)
        }
    }

    override fun send(event: E) {
        logInfo(message = "E: $event", tag = tag)
        // The event is mapped on the caller's thread, not on mainScope.
        feature.send(eventToAction(event))
    }

}
