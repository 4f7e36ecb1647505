/*
 * Identifies a reader by serial number, model, type and identifier for provisioning; fields left
 * null are omitted from the request.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Payload that provisions a reader for the merchant.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendProvisionAccessoryPayloadDTO {

    /**
     * This class requires none of the fields; each is sent only when set, and no format is
     * checked.
     */
    private String serialNumber;
    private String model;
    private String type;
    /**
     * Independent of serialNumber; nothing here derives one from the other.
     */
    private String identifier;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
