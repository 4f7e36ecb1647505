/*
 * Declares a callback that sends backend metrics for a merchant under a given provider mode.
 */
package io.mpos.shared.metrics

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

interface MetricsSenderBoundary {

    fun sendMetrics(
        metrics: BackendMetricsDTO,
        merchantId: String,
        providerMode: ProviderMode
    )
}
