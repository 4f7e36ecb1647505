/*
 * Wraps the reply of the reader requirement services. Jackson maps it into a status string and a
 * nested data object of type BackendWhitelistReaderRequiredEntitiesDTO. Unknown properties are
 * ignored, and null fields are dropped on output.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Response of the reader requirement services (required software, firmware or configuration).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendAccessoryServicesResponseDTO {

    private String status;
    /**
     * Stays null when the reply carries no data member.
     */
    private BackendWhitelistReaderRequiredEntitiesDTO data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BackendWhitelistReaderRequiredEntitiesDTO getData() {
        return data;
    }

    public void setData(BackendWhitelistReaderRequiredEntitiesDTO data) {
        this.data = data;
    }
}
