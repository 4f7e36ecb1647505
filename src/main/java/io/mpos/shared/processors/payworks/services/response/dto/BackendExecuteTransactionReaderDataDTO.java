/*
 * Holds the serial number, type and configuration strings of a reader. Setters fill it, and equals
 * and hashCode cover all three fields, so two instances with the same strings count as equal.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Jackson leaves out any field that is still null when it serializes this class, but it still
 * writes fields that hold a value.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackendExecuteTransactionReaderDataDTO {
    private String serialNumber;
    private String type;
    private String configuration;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendExecuteTransactionReaderDataDTO that = (BackendExecuteTransactionReaderDataDTO) o;

        // A field matches when both sides are null or String.equals holds, so the match is
        // case-sensitive.
        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        return configuration != null ? configuration.equals(that.configuration) : that.configuration == null;
    }

    public String getConfiguration() {
        return configuration;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getType() {
        return type;
    }

    /**
     * Combines the three fields in equals order with the multiplier 31, and a null field adds 0.
     * With all three fields null, the result is 0.
     */
    @Override
    public int hashCode() {
        int result = serialNumber != null ? serialNumber.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (configuration != null ? configuration.hashCode() : 0);
        return result;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "BackendExecuteTransactionReaderDataDTO{" +
            "serialNumber='" + serialNumber + '\'' +
            ", type='" + type + '\'' +
            ", configuration='" + configuration + '\'' +
            '}';
    }
}
