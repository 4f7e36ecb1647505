package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

/**
 * Represents the possible responses from the different gateways of this feature.
 */
internal sealed class GatewayResponse {
    /** Requests sending the given backend metrics. */
    data class SendMetrics(
        val metrics: BackendMetricsDTO,
        val merchantId: String,
        val providerMode: ProviderMode
    ) : GatewayResponse() {
        /**
         * Fixed text keeps the metrics payload and merchant id out of logs and state dumps.
         */
        override fun toString(): String = "SendMetrics"
    }

    /** Sent when the delay after a failed backend metrics post has finished. */
    object DelayFinished : GatewayResponse()

    /** Post of backend metrics succeeded or failed. */
    sealed class PostResult : GatewayResponse() {
        /** Sent when the backend request succeeded. */
        object Success : PostResult()

        /** Sent when the backend request failed with a retryable error. */
        object RetryableFailure : PostResult()

        /** Sent when the backend request failed with a non-retryable error. */
        object PermanentFailure : PostResult()
    }
}
