/*
 * Posts one batch of backend metrics per request and reports the outcome as a PostResult response.
 * It signs the post with the merchant secret held in the in-memory cache under the request's
 * merchant id. Each request sends exactly one of Success, RetryableFailure or PermanentFailure,
 * unless an exception other than BackendException escapes.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope

internal class MetricsBackendGateway(
    private val backendApi: SdkBackendApi,
    private val memoryCache: MemoryCache<String, CacheableMerchantSecret>,
    coroutineScope: CoroutineScope
) : BaseGateway<MetricsBackendRequest, GatewayResponse.PostResult>(
    coroutineScope,
    "MetricsBackendGateway"
) {
    override suspend fun handleRequest(request: MetricsBackendRequest) {
        processMetrics(request)
    }

    private suspend fun processMetrics(
        request: MetricsBackendRequest
    ) {
        try {
            val metricsDto = request.payload
            // The secret must already be cached: a missing entry makes requireNotNull throw
            // IllegalArgumentException, which the BackendException handler below does not catch.
            backendApi.postMetrics(
                metrics = metricsDto,
                credentials = MerchantCredentials(
                    merchantId = request.merchantId,
                    merchantSecret = requireNotNull(memoryCache.getSafe(request.merchantId)).value,
                    providerMode = request.providerMode
                )
            )

            sendResponse(GatewayResponse.PostResult.Success)
        } catch (backendException: BackendException) {
            // Only BackendException is classified, and the retryability of its error type decides
            // which failure is reported.
            when (ErrorStatusMapper.isRetryable(backendException.getErrorType())) {
                true -> sendResponse(GatewayResponse.PostResult.RetryableFailure)
                false -> sendResponse(GatewayResponse.PostResult.PermanentFailure)
            }
        }
    }
}
