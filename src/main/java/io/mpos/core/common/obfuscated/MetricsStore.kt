/*
 * Declares suspending paged operations over stored backend metrics: fetch a page, save one metric
 * and delete a page, each returning a CommonResult with an MposError on failure.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

interface MetricsStore {

    suspend fun fetchMetrics(page: Int, count: Int): CommonResult<out List<BackendMetricsDTO>, out MposError>

    suspend fun saveMetric(metric: BackendMetricsDTO): CommonResult<Unit, out MposError>

    suspend fun deleteMetrics(page: Int, count: Int): CommonResult<Unit, out MposError>

}
