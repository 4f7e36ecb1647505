/*
 * Runs a state machine in which actions sent from anywhere are queued into a channel and handled
 * one at a time by a single coroutine. Gateway responses are fed back in as actions. Subclasses
 * implement handleAction and change state through updateState, which emits each new state to
 * observers.
 */
package io.mpos.feature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal abstract class BaseFeature<S, A>(
    initialState: S,
    private val scope: CoroutineScope,
    gateways: List<Gateway<*, A>>,
    protected val tag: String
) : Feature<S, A> {

    private val stateFlow = FeatureStateFlow(initialState)

    override val states: StateFlow<S>
        get() = stateFlow

    private val actions = Channel<A>()

    init {
        scope.launch {
            for (action in actions) {
                handleAction(action)
            }
        }
        gateways.forEach { gateway ->
            gateway.responses()
                    .consumeAsFlow()
                    .onEach { send(it) }
                    .launchIn(scope)
        }
    }

    protected abstract suspend fun handleAction(action: A)

    /**
     * Returns at once; the launched coroutine suspends until the loop takes the action.
     */
    override fun send(action: A) {
        scope.launch {
            actions.send(action)
        }
    }

    protected suspend fun <T : S> updateState(block: S.() -> T) : T = with(currentState) {
        block().also {
            stateFlow.emit(it)
        }
    }
}
