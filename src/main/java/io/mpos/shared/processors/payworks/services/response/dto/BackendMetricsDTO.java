/*
 * Gathers one metrics report as flat strings plus two string lists, so numbers and times arrive
 * already turned into text. Reading skips unknown keys, and writing omits any null field, so a
 * report carries only the values that were set.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.List;

/**
 * Metrics of the SDK's operations, from the profiler.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendMetricsDTO {

    private String status;
    /**
     * Plain text here, unlike the nested BackendStatusDetailsDTO object in the incremental
     * authorization DTO, so the two are not interchangeable.
     */
    private String statusDetails;
    private String triggerSource;
    private String integrationType;
    /**
     * Held as a String; nothing here parses it or checks its format.
     */
    private String referenceTimestamp;
    private String accessoryIdentifier;
    private String transactionIdentifier;
    private String phoneInfo;
    /**
     * Memory figures are strings too, so a value such as "1024" is written as a JSON string, not a
     * number.
     */
    private String freeMemory;
    private String usedMemory;
    /**
     * NON_NULL drops a null list but still writes an empty one as [], so null and empty produce
     * different JSON.
     */
    private List<String> featureToggles;
    /**
     * The setter stores the caller's list reference without copying it, so later changes to that
     * list show up here.
     */
    private List<String> items;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(String statusDetails) {
        this.statusDetails = statusDetails;
    }

    public String getTriggerSource() {
        return triggerSource;
    }

    public void setTriggerSource(String triggerSource) {
        this.triggerSource = triggerSource;
    }

    public String getIntegrationType() {
        return integrationType;
    }

    public void setIntegrationType(String integrationType) {
        this.integrationType = integrationType;
    }

    public String getReferenceTimestamp() {
        return referenceTimestamp;
    }

    public void setReferenceTimestamp(String referenceTimestamp) {
        this.referenceTimestamp = referenceTimestamp;
    }

    public String getAccessoryIdentifier() {
        return accessoryIdentifier;
    }

    public void setAccessoryIdentifier(String accessoryIdentifier) {
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public String getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(String freeMemory) {
        this.freeMemory = freeMemory;
    }

    public String getUsedMemory() {
        return usedMemory;
    }

    public void setUsedMemory(String usedMemory) {
        this.usedMemory = usedMemory;
    }

    public List<String> getFeatureToggles() {
        return featureToggles;
    }

    public void setFeatureToggles(List<String> featureToggles) {
        this.featureToggles = featureToggles;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }
}
