/*
 * Turns each sendMetrics call of the MetricsSenderBoundary interface into a SendMetrics event for
 * the metrics feature, keeping no state of its own.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.Feature
import io.mpos.provider.ProviderMode
import io.mpos.shared.metrics.MetricsSenderBoundary
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

internal class FeatureMetricsSender(
    private val feature: Feature<SendState, GatewayResponse>
) : MetricsSenderBoundary {
    override fun sendMetrics(
        metrics: BackendMetricsDTO,
        merchantId: String,
        providerMode: ProviderMode
    ) {
        // Arguments pass through unchanged into the event.
        feature.send(
            GatewayResponse.SendMetrics(
                metrics = metrics,
                merchantId = merchantId,
                providerMode = providerMode
            )
        )
    }
}
