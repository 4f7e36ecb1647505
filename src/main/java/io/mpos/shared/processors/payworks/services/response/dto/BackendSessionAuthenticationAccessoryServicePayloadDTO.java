package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Payload of a reader authentication step: the reader's data and, for a session key, its key
 * serial number.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendSessionAuthenticationAccessoryServicePayloadDTO {

    private String data;
    private String ksn;

    /**
     * The no-argument constructor lets Jackson create the object before filling it through the
     * setters.
     */
    public BackendSessionAuthenticationAccessoryServicePayloadDTO() {
    }

    /**
     * Either argument may be null; a null ksn is simply left out of the written JSON.
     */
    public BackendSessionAuthenticationAccessoryServicePayloadDTO(String data, String ksn) {
        this.data = data;
        this.ksn = ksn;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }
}
