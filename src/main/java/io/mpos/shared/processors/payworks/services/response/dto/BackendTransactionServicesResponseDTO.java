/*
 * Wraps a BackendTransactionResponseDataDTO in an envelope with a status string and an untyped
 * embedded map for Jackson binding; unknown JSON properties are ignored, and null fields are left
 * out on writing.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.Map;

/**
 * Response of the transaction session services: the session data and the embedded extras.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendTransactionServicesResponseDTO {

    private String status;
    /**
     * Same data type as in BackendWhitelistedAccessoriesServiceResponseDTO, which differs only by
     * lacking the embedded map.
     */
    private BackendTransactionResponseDataDTO data;
    private Map<String, Object> embedded;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BackendTransactionResponseDataDTO getData() {
        return data;
    }

    public void setData(BackendTransactionResponseDataDTO data) {
        this.data = data;
    }

    public Map<String, Object> getEmbedded() {
        return embedded;
    }

    public void setEmbedded(Map<String, Object> embedded) {
        this.embedded = embedded;
    }
}
