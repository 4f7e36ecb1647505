/*
 * Queues metric batches and posts them one at a time to the backend gateway, waiting on the
 * scheduler gateway before each retry. SendMetrics actions, post results and delay completions all
 * arrive through handleAction, which routes them by action type. PendingMetrics keeps the queue,
 * the batch in flight (current), a retry count and a BackendState. The result handlers act only in
 * SENDING and the delay handler only in DELAY_AFTER_BACKEND_UNAVAILABLE, so a stray event is
 * ignored. The state goes back to IdleState once the last queued batch is removed.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.GatewayResponse.DelayFinished
import io.mpos.core.common.obfuscated.GatewayResponse.PostResult.RetryableFailure
import io.mpos.core.common.obfuscated.GatewayResponse.SendMetrics
import io.mpos.feature.BaseFeature
import io.mpos.feature.Gateway
import io.mpos.feature.currentState
import io.mpos.utils.exhaustive
import kotlinx.coroutines.CoroutineScope

/**
 * timeoutBetweenRetries gets the retry count after it is updated and returns the value passed to
 * the scheduler gateway.
 */
internal class MetricsSenderFeature(
        initialState: SendState,
        scope: CoroutineScope,
        private val schedulerGateway: Gateway<Long, GatewayResponse.DelayFinished>,
        private val metricsBackendGateway: Gateway<MetricsBackendRequest, GatewayResponse.PostResult>,
        private val maxRetries: Int,
        private val timeoutBetweenRetries: (Int) -> Long) :

        BaseFeature<SendState, GatewayResponse>(initialState, scope, listOf(schedulerGateway, metricsBackendGateway),
                "MetricsSenderFeature") {

    private suspend fun processAction(action: GatewayResponse.SendMetrics) {
        val state = currentState
        when (state) {
            SendState.IdleState -> sendAction(action)
            is SendState.PendingMetrics -> appendAndSend(state, action)
        }
    }

    /**
     * Only queues the batch, because a post is already in flight and its result will move on to
     * the next batch. The latest merchantId and providerMode are used for every later request.
     */
    private suspend fun appendAndSend(state: SendState.PendingMetrics, action: SendMetrics) {
        updateState {
            state.copy(queue = state.queue + action.metrics, merchantId = action.merchantId, providerMode = action.providerMode)
        }
    }

    private suspend fun sendAction(action: SendMetrics) {
        updateState {
            // The queue starts with the current batch at its head, so queue.size counts the batch
            // in flight.
            SendState.PendingMetrics(action.metrics, listOf(action.metrics), BackendState.SENDING, action.merchantId,
                    action.providerMode)
        }
        metricsBackendGateway.sendRequest(MetricsBackendRequest(action.merchantId, action.providerMode, action.metrics))
    }

    private suspend fun sendPending() {
        val state = currentState as? SendState.PendingMetrics ?: return
        if (state.backendState != BackendState.SENDING) return

        // A size of one or less means only the batch just handled is left.
        if (state.queue.size <= 1) {
            updateState {
                SendState.IdleState
            }
        } else {
            val updatedState = updateState {
                // List minus removes the first occurrence of current, so the old second batch
                // becomes the new head.
                val updatedQueue = state.queue - state.current

                state.copy(current = updatedQueue.first(), queue = updatedQueue, backendState = BackendState.SENDING, retries = 0)
            }
            metricsBackendGateway.sendRequest(
                    MetricsBackendRequest(updatedState.merchantId, updatedState.providerMode, updatedState.current))
        }
    }

    private suspend fun sendWithRetry() {
        val state = currentState as? SendState.PendingMetrics ?: return
        if (state.backendState != BackendState.SENDING) return

        val updatedState: SendState.PendingMetrics
        // With maxRetries = 3, retries goes 0→1→2→3. A fourth retryable failure drops the batch
        // and starts the next one at retries 0.
        if (state.retries < maxRetries) {
            updatedState = updateState {
                state.copy(backendState = BackendState.DELAY_AFTER_BACKEND_UNAVAILABLE, retries = state.retries + 1)
            }
        } else {
            if (state.queue.size <= 1) {
                updateState { SendState.IdleState }
                return
            } else {
                updatedState = updateState {
                    val updatedQueue = state.queue - state.current

                    state.copy(current = updatedQueue.first(), queue = updatedQueue, backendState = BackendState.DELAY_AFTER_BACKEND_UNAVAILABLE, retries = 0)
                }
            }
        }
        // The first retry waits timeoutBetweenRetries(1), and a batch that follows a dropped one
        // waits timeoutBetweenRetries(0).
        schedulerGateway.sendRequest(timeoutBetweenRetries(updatedState.retries))
    }

    private suspend fun sendAfterDelay() {
        val state = currentState as? SendState.PendingMetrics ?: return
        if (state.backendState != BackendState.DELAY_AFTER_BACKEND_UNAVAILABLE) return

        // If current no longer matches the queue head, it is reset to the head with a fresh retry
        // count.
        val updatedState = if (state.current == state.queue.first()) state else {
            updateState {
                state.copy(current = state.queue.first(), retries = 0)
            }
        }

        val finalState = updateState { updatedState.copy(backendState = BackendState.SENDING) }

        metricsBackendGateway.sendRequest(MetricsBackendRequest(finalState.merchantId, finalState.providerMode, finalState.current))
    }

    override suspend fun handleAction(action: GatewayResponse) {
        when (action) {
            is SendMetrics -> processAction(action)
            is GatewayResponse.PostResult -> when (action) {
                // Every PostResult other than RetryableFailure counts as finished, and the queue
                // moves on to the next batch.
                RetryableFailure -> sendWithRetry()
                else -> sendPending()
            }
            is DelayFinished -> sendAfterDelay()
        }.exhaustive
    }
}
