/*
 * Declares asynchronous paging, insertion and range deletion of backend metrics records, with
 * every result or error delivered through a callback rather than returned.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

import java.util.List;

@Deprecated
public interface MetricsStorage {

	void queryMetrics(int offset, int limit, ResultCallback2<List<BackendMetricsDTO>> callback);

	void insertMetrics(BackendMetricsDTO remoteBackendMetricsDTO, ResultCallback2<Void> callback);

	void deleteMetrics(int metricsPerRequest, int numberOfSubmittedMetricsItems, ResultCallback2<Void> o);

}
