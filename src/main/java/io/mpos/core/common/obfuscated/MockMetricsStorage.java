/*
 * Keeps backend metrics in an in-memory list and answers paged queries and deletions by offset and
 * count. Each method reports its result to the callback before returning.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

import java.util.ArrayList;
import java.util.List;

public class MockMetricsStorage implements MetricsStorage {

	private final List<BackendMetricsDTO> metrics = new ArrayList<>();

	@Override
	public void queryMetrics(int offset, int count, ResultCallback2<List<BackendMetricsDTO>> callback) {
		Log.i("MockMetricsStorage", "queryMetrics");
		// An offset past the end, including any offset on an empty list, is reported as a failure
		// rather than as an empty page.
		if (offset < 0 || offset >= metrics.size()) {
			callback.onFailure(new DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND));
		} else {
			// The count is clamped to what remains after the offset: with 5 entries, offset 3 and
			// count 10 yield entries 3 and 4. The result is a subList view backed by the stored
			// list, not a copy.
			callback.onSuccess(metrics.subList(offset, offset + Math.min(count, metrics.size() - offset)));
		}
	}

	@Override
	public void insertMetrics(BackendMetricsDTO metricsDTO, ResultCallback2<Void> callback) {
		Log.i("MockMetricsStorage", "insertMetrics");
		metrics.add(metricsDTO);
		callback.onSuccess(null);
	}

	public void insertAllMetrics(List<? extends BackendMetricsDTO> metrics, ResultCallback2<Void> callback) {
		Log.i("MockMetricsStorage", "insertMetrics");
		this.metrics.addAll(metrics);
		callback.onSuccess(null);
	}

	@Override
	public void deleteMetrics(int offset, int count, ResultCallback2<Void> callback) {
		Log.i("MockMetricsStorage", "deleteMetrics");
		// Each removal shifts the following entries down to the same index
		for (int i = offset, end = Math.min(metrics.size(), count + offset); i < end; ++i) {
			metrics.remove(offset);
		}
		callback.onSuccess(null);
	}
}
