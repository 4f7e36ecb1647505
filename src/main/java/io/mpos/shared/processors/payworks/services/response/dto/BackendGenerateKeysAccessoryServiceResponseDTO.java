/*
 * Carries the result of reader key generation as a status string plus a flat string-to-string map;
 * unknown JSON keys are ignored on reading.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.Map;

/**
 * Response of the reader key generation.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendGenerateKeysAccessoryServiceResponseDTO {

    private String status;
    /**
     * Null when the response has no data object, so check it before looking up keys; a missing key
     * yields null from get.
     */
    private Map<String, String> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
