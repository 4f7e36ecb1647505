/*
 * Wraps a suspend-based metrics store behind callback methods. Each call launches one coroutine on
 * the given scope and routes the store's result, with the listener, through launchWithListener.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class CoroutineMetricsStorage(
    private val delegate: MetricsStore,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : MetricsStorage {

    /**
     * Offset and limit reach fetchMetrics exactly as given, with no range checks here.
     */
    override fun queryMetrics(offset: Int, limit: Int, listener: ResultCallback2<List<BackendMetricsDTO>>) {
        coroutineScope.launchWithListener(listener) {
            delegate.fetchMetrics(offset, limit)
        }
    }

    override fun insertMetrics(metrics: BackendMetricsDTO, listener: ResultCallback2<Void?>) {
        coroutineScope.launchWithListener(listener) {
            // Only the success payload is dropped: an error reaches the listener as the same
            // object, while success becomes Success(null) to fit the Void? callback.
            when (val result = delegate.saveMetric(metrics)) {
                is CommonResult.Error -> result
                is CommonResult.Success -> CommonResult.Success(null)
            }
        }
    }

    override fun deleteMetrics(offset: Int, limit: Int, listener: ResultCallback2<Void?>) {
        coroutineScope.launchWithListener(listener) {
            when (val result = delegate.deleteMetrics(offset, limit)) {
                is CommonResult.Error -> result
                is CommonResult.Success -> CommonResult.Success(null)
            }
        }
    }
}
