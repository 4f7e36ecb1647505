/*
 * Sends a single metrics record, built from the injected Profiler, to the metrics endpoint under
 * API version v2.1. submitMetrics stores the listener, has the conversion helper turn the profiler
 * into a BackendMetricsDTO at call time, and posts it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

public class MetricsService extends PayworksBaseService {

    private DTOConversionHelper conversionHelper;
    /**
     * Held for the life of the service; each submitMetrics call passes it to the conversion helper
     * again instead of reusing an earlier payload.
     */
    private final Profiler profiler;

    public MetricsService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls, ProviderOptions providerOptions, final ServiceWrapper wrapper, DTOConversionHelper conversionHelper, Profiler profiler) {
        super(deviceInformation, providerModeUrls, providerOptions, wrapper);
        this.conversionHelper = conversionHelper;
        this.profiler = profiler;
    }

    public void submitMetrics(final HttpServiceListener listener) {
        this.httpServiceListener = listener;
        setEndPoint("metrics");
        BackendMetricsDTO requestPayload = conversionHelper.createBackendMetricsDTO(profiler);
        postJson(createServiceUrl(), requestPayload, BackendMetricsDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
