/*
 * Wraps one BackendTransactionDTO in a response envelope with a status string and an embedded map,
 * for Jackson to read and write; unknown properties are skipped, and null fields are omitted.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.Map;

/**
 * Response that carries one transaction in its body, plus the embedded extras.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendTransactionInBodyServicesResponseDTO {

    private String status;
    private BackendTransactionDTO data;
    /**
     * Values are plain Objects, so Jackson fills them with maps, lists, strings, numbers or
     * booleans, and callers must cast or convert them.
     */
    private Map<String, Object> embedded;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BackendTransactionDTO getData() {
        return data;
    }

    public void setData(BackendTransactionDTO data) {
        this.data = data;
    }

    public Map<String, Object> getEmbedded() {
        return embedded;
    }

    public void setEmbedded(Map<String, Object> embedded) {
        this.embedded = embedded;
    }
}
