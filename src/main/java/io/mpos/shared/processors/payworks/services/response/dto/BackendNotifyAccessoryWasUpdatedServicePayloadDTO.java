/*
 * Reports a reader's state after an update as one encryption block and three component blocks that
 * share one shape. The outer object is filled only through its four-argument constructor and has
 * no setters, while the nested classes are plain beans set through setters.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Tells the server which encryption, firmware, software and configuration a reader has after an
 * update.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendNotifyAccessoryWasUpdatedServicePayloadDTO {

    /**
     * Each reference is stored as passed to the constructor, without copying or checks.
     */
    private EncryptionInformationDTO encryption;
    private ComponentInformationDTO firmware;
    private ComponentInformationDTO software;
    private ComponentInformationDTO configuration;

    /**
     * Leaves all four blocks null, and NON_NULL then omits every one of them from the JSON.
     */
    public BackendNotifyAccessoryWasUpdatedServicePayloadDTO() {
    }

    /**
     * Any argument may be null; that block is then left out of the JSON.
     */
    public BackendNotifyAccessoryWasUpdatedServicePayloadDTO(EncryptionInformationDTO encryption, ComponentInformationDTO firmware,
                                                             ComponentInformationDTO software, ComponentInformationDTO configuration) {
        this.encryption = encryption;
        this.firmware = firmware;
        this.software = software;
        this.configuration = configuration;
    }

    public EncryptionInformationDTO getEncryption() {
        return encryption;
    }

    public ComponentInformationDTO getFirmware() {
        return firmware;
    }

    public ComponentInformationDTO getSoftware() {
        return software;
    }

    public ComponentInformationDTO getConfiguration() {
        return configuration;
    }

    /**
     * The state of one component: whether it was updated, to which version, and with which files.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class ComponentInformationDTO {

        /**
         * Unlike the outer class, these nested classes set no ignoreUnknown rule, so the mapper's
         * configuration decides how unknown keys are handled on reading.
         */
        private boolean updated;
        /**
         * A primitive, so NON_NULL never drops it: false is always written, and an absent key
         * reads as false.
         */
        private String version;
        /**
         * A null list is omitted, while an empty list is written as [].
         */
        private List<String> files;

        public boolean isUpdated() {
            return updated;
        }

        public void setUpdated(boolean updated) {
            this.updated = updated;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public List<String> getFiles() {
            return files;
        }

        public void setFiles(List<String> files) {
            this.files = files;
        }
    }

    /**
     * The encryption state: whether it was set up, and its features.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class EncryptionInformationDTO {

        /**
         * Like the component block's flag, this primitive is always present in the output, even
         * when false.
         */
        private boolean updated;
        private List<String> features;

        public boolean isUpdated() {
            return updated;
        }

        public void setUpdated(boolean updated) {
            this.updated = updated;
        }

        public List<String> getFeatures() {
            return features;
        }

        public void setFeatures(List<String> features) {
            this.features = features;
        }
    }
}
