/*
 * Converts the profiler's collected data into a BackendMetricsDTO and inserts it into metrics
 * storage, reporting completion to the listener. Success carries no value, so the listener
 * receives onSuccess(null). Storage errors are forwarded unchanged.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

public class StoreMetricsService {
    private final ResultCallback2<Void> listener;
    private final MetricsStorage metricsStorage;
    private final Profiler profiler;

    public StoreMetricsService(Profiler profiler, MetricsStorage metricsStorage, ResultCallback2<Void> listener) {
        this.metricsStorage = metricsStorage;
        this.listener = listener;
        this.profiler = profiler;
    }



    public void storeMetrics() {
        DTOConversionHelper metricsConverter = new DTOConversionHelper();
        // The conversion happens when storeMetrics is called, so the stored DTO reflects the
        // profiler at that moment.
        BackendMetricsDTO metricsDTO = metricsConverter.createBackendMetricsDTO(profiler);

        metricsStorage.insertMetrics(metricsDTO, new ResultCallback2() {
            public void onMetricsStored() {
                Log.i("MetricsOfflineService", "metrics stored");
                // null is the only value a ResultCallback2<Void> can carry.
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(MposError mposError) {
                String msg = "storing metrics failed" + mposError;
                listener.onFailure(mposError);
            }

            @Override
            public void onSuccess(Object result) {
                onMetricsStored();
            }
        });
    }
}
