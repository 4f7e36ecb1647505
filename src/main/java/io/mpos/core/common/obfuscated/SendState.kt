package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

/** Represents the complete state of the metrics sending feature. */
internal sealed class SendState {
    /**
     * Default idle state of this feature. In this state, no metrics have to be sent.
     */
    object IdleState : SendState()

    /** There are still some metrics in the local queue not yet sent to the backend. */
    data class PendingMetrics(
        /** The head of the queue, currently being worked on. */
        val current: BackendMetricsDTO,

        /** The remaining metrics in the queue. */
        val queue: List<BackendMetricsDTO>,

        /** The overall state of the sending feature (not specific to [current]). */
        val backendState: BackendState,

        /** Id of the corresponding merchant. */
        val merchantId: String,

        /** Mode of the payment provider. */
        val providerMode: ProviderMode,

        /** Number of retries that have been already performed. */
        val retries: Int = 0
    ) : SendState() {
        /**
         * Logs only hash codes of the metrics, so queue order and changes can be traced without
         * printing their contents.
         */
        override fun toString(): String =
            "SomethingToSend(current=${current.hashCode()}, metricsQueue=[" +
                queue.joinToString { it.hashCode().toString() } +
                "], outputState=$backendState, numberOfRetries=$retries)"
    }
}
