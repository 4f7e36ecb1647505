/*
 * Pairs a version string with a string-keyed map of BackendAccessoryFileDTO files, as one value of
 * a reader's requirements map in BackendWhitelistReaderDTO; Jackson binds it, skipping unknown
 * properties and null fields.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.Map;

/**
 * A required software, firmware or configuration version with its files.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendWhitelistReaderRequiredEntitiesDTO {

    private String version;
    /**
     * Null when the JSON has no files object.
     */
    private Map<String, BackendAccessoryFileDTO> files;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Map<String, BackendAccessoryFileDTO> getFiles() {
        return files;
    }

    public void setFiles(Map<String, BackendAccessoryFileDTO> files) {
        this.files = files;
    }
}
