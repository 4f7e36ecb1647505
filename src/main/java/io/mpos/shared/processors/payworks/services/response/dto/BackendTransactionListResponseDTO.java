/*
 * Holds the transaction list response as a status string, a list of BackendTransactionDTO, and an
 * untyped embedded map, filled by Jackson; unknown properties are ignored, and null fields are
 * skipped on writing.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.List;
import java.util.Map;

/**
 * Response of the transaction list service.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendTransactionListResponseDTO {

    private String status;
    /**
     * Null when the JSON has no data array, as opposed to an empty list when the array is empty.
     */
    private List<BackendTransactionDTO> data;
    private Map<String, Object> embedded;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<BackendTransactionDTO> getData() {
        return data;
    }

    public void setData(List<BackendTransactionDTO> data) {
        this.data = data;
    }

    public Map<String, Object> getEmbedded() {
        return embedded;
    }

    public void setEmbedded(Map<String, Object> embedded) {
        this.embedded = embedded;
    }
}
