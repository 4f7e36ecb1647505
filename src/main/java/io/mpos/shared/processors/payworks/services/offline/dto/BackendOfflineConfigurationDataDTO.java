/*
 * JSON response envelope for the offline configuration: a status string and, under data, the
 * merchant details block.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Response with the offline configuration's merchant details.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendOfflineConfigurationDataDTO {

    /**
     * Held as the raw string from the server; nothing here interprets it.
     */
    private String status;
    /**
     * Null when the data field is absent from the response.
     */
    private BackendConfigurationMerchantDetailsDTO data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BackendConfigurationMerchantDetailsDTO getData() {
        return data;
    }

    public void setData(BackendConfigurationMerchantDetailsDTO data) {
        this.data = data;
    }
}
