/*
 * Posts a list of metrics records in one request to the metricsBatches endpoint under API version
 * v2.1. submitMetricsBatch stores the listener, wraps the given list in a new
 * BackendSubmitMetricsRequestDTO and posts it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendSubmitMetricsRequestDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

import java.util.List;

public class MetricsBatchService extends PayworksBaseService {

    public MetricsBatchService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls, ProviderOptions providerOptions, final ServiceWrapper wrapper) {
        super(deviceInformation, providerModeUrls, providerOptions, wrapper);
    }

    public void submitMetricsBatch(List<? extends BackendMetricsDTO> metricDtos, final HttpServiceListener listener) {
        this.httpServiceListener = listener;
        setEndPoint("metricsBatches");
        BackendSubmitMetricsRequestDTO requestPayload = new BackendSubmitMetricsRequestDTO();
        // The list is not checked, so an empty list still produces a request.
        requestPayload.setMetrics(metricDtos);
        postJson(createServiceUrl(), requestPayload, BackendSubmitMetricsRequestDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
