/*
 * Carries a batch of metrics records as one JSON request body. A null list is left out when
 * written, and unknown fields are ignored when read.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;
import java.util.List;

/**
 * Metrics submitted as one batch.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendSubmitMetricsRequestDTO {

    /**
     * The bounded wildcard lets a list of any BackendMetricsDTO subtype be set as it is. Through
     * this type the list can be read but not added to.
     */
    private List<? extends BackendMetricsDTO> metrics;

    public List<? extends BackendMetricsDTO> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<? extends BackendMetricsDTO> metrics) {
        this.metrics = metrics;
    }
}
