/*
 * Describes one whitelisted reader for Jackson: identifier, model and status strings, a nested
 * BackendWhitelistReaderDetailsDTO, and a map of requirements. Unknown JSON properties are ignored
 * on reading, and null fields are omitted on writing.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.Map;

/**
 * A whitelisted reader of the merchant.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendWhitelistReaderDTO {

    private String identifier;
    private String model;
    private String status;
    private BackendWhitelistReaderDetailsDTO details;
    /**
     * Keyed by strings from the JSON. Each value is a BackendWhitelistReaderRequiredEntitiesDTO
     * with a version and a map of BackendAccessoryFileDTO files, so the data runs from reader to
     * requirement to file.
     */
    private Map<String, BackendWhitelistReaderRequiredEntitiesDTO> requirements;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BackendWhitelistReaderDetailsDTO getDetails() {
        return details;
    }

    public void setDetails(BackendWhitelistReaderDetailsDTO details) {
        this.details = details;
    }

    public Map<String, BackendWhitelistReaderRequiredEntitiesDTO> getRequirements() {
        return requirements;
    }

    public void setRequirements(Map<String, BackendWhitelistReaderRequiredEntitiesDTO> requirements) {
        this.requirements = requirements;
    }
}
