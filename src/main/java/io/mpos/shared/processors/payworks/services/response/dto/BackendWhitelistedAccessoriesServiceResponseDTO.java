/*
 * Wraps a BackendTransactionResponseDataDTO with a status string for Jackson. It is like
 * BackendTransactionServicesResponseDTO but has no embedded map, so any embedded property in the
 * JSON is dropped on reading.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Response with the merchant's whitelisted readers and processing options.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendWhitelistedAccessoriesServiceResponseDTO {

    private String status;
    /**
     * Shares its type with the session services response, so a change to that type changes both.
     */
    private BackendTransactionResponseDataDTO data;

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
}
