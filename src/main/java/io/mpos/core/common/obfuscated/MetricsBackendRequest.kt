/*
 * Carries one metrics payload with the merchant id and provider mode that MetricsBackendGateway
 * needs to post it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

internal data class MetricsBackendRequest(
    val merchantId: String,
    val providerMode: ProviderMode,
    val payload: BackendMetricsDTO
)
