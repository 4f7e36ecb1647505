/*
 * Models the merchant's processing options as nested maps and lists. Options for one scheme live
 * in a BackendProcessingOptionsSchemeDTO, reached either through defaults by one key or through
 * schemes by two keys, and each may hold a fallback block. AID entries sit in two lists, preferred
 * and standard, of aid and priority pairs. Every class here skips unknown keys on reading and
 * omits nulls on writing.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Processing options of the merchant: defaults per source, per scheme and source, features, behaviours and AID priorities.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendProcessingOptionsDTO {

    /**
     * A single-level map whose get returns null for a missing key, so callers must handle that
     * absence.
     */
    private Map<String, BackendProcessingOptionsSchemeDTO> defaults;
    /**
     * A lookup needs two get calls, and the outer one returns null when its key is absent, so
     * check it before the inner get to avoid a NullPointerException.
     */
    private Map<String, Map<String, BackendProcessingOptionsSchemeDTO>> schemes;
    /**
     * Both string lists keep the order and duplicates of the received JSON array.
     */
    private List<String> features;
    private List<String> behavior;
    private BackendProcessingOptionsAidConstraintsDto aidConstraints;

    /**
     * Options for one scheme, used as the value type of both maps above.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BackendProcessingOptionsSchemeDTO {

        private String status;
        private String cvm;
        /**
         * Read with Jackson's default BigDecimal handling and written without the
         * AmountJsonSerializer that the transaction amount classes use.
         */
        private BigDecimal noCvmLimit;
        /**
         * Boxed, so it has three states: true, false, or null when not sent. The getter name
         * getIsCoBrandingSupported keeps the JSON key as isCoBrandingSupported.
         */
        private Boolean isCoBrandingSupported;
        private BackendProcessingOptionsSchemeFallbackDTO fallback;
        /**
         * Null when absent and then omitted; an empty list is still written as [].
         */
        private List<String> blockedTransactionTypes;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCvm() {
            return cvm;
        }

        public void setCvm(String cvm) {
            this.cvm = cvm;
        }

        public BigDecimal getNoCvmLimit() {
            return noCvmLimit;
        }

        public void setNoCvmLimit(BigDecimal noCvmLimit) {
            this.noCvmLimit = noCvmLimit;
        }

        public Boolean getIsCoBrandingSupported() {
            return isCoBrandingSupported;
        }

        public void setIsCoBrandingSupported(Boolean isCoBrandingSupported) {
            this.isCoBrandingSupported = isCoBrandingSupported;
        }

        public BackendProcessingOptionsSchemeFallbackDTO getFallback() {
            return fallback;
        }

        public void setFallback(BackendProcessingOptionsSchemeFallbackDTO fallback) {
            this.fallback = fallback;
        }

        public List<String> getBlockedTransactionTypes() {
            return blockedTransactionTypes;
        }

        public void setBlockedTransactionTypes(List<String> blockedTransactionTypes) {
            this.blockedTransactionTypes = blockedTransactionTypes;
        }
    }

    /**
     * Fallback settings nested inside one scheme's options.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BackendProcessingOptionsSchemeFallbackDTO {

        private String status;
        /**
         * A boxed Integer, so null means the key was not sent, which differs from an explicit 0.
         */
        private Integer requiredRetries;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Integer getRequiredRetries() {
            return requiredRetries;
        }

        public void setRequiredRetries(Integer requiredRetries) {
            this.requiredRetries = requiredRetries;
        }
    }

    /**
     * Groups AID entries into preferred and standard lists, kept in received order; nothing here
     * sorts them by priority.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BackendProcessingOptionsAidConstraintsDto {

        private List<BackendProcessingOptionsAidConstraintsEntryDto> preferred;
        private List<BackendProcessingOptionsAidConstraintsEntryDto> standard;

        public List<BackendProcessingOptionsAidConstraintsEntryDto> getPreferred() {
            return preferred;
        }

        public void setPreferred(List<BackendProcessingOptionsAidConstraintsEntryDto> preferred) {
            this.preferred = preferred;
        }

        public List<BackendProcessingOptionsAidConstraintsEntryDto> getStandard() {
            return standard;
        }

        public void setStandard(List<BackendProcessingOptionsAidConstraintsEntryDto> standard) {
            this.standard = standard;
        }
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BackendProcessingOptionsAidConstraintsEntryDto {

        private String aid;
        /**
         * A primitive int, so a missing priority reads as 0 and is always written: {"aid":"A"} and
         * {"aid":"A","priority":0} give the same object.
         */
        private int priority;

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }
    }

    public Map<String, BackendProcessingOptionsSchemeDTO> getDefaults() {
        return defaults;
    }

    public void setDefaults(Map<String, BackendProcessingOptionsSchemeDTO> defaults) {
        this.defaults = defaults;
    }

    /**
     * Returns the stored map itself, not a copy, so changes by a caller alter this object.
     */
    public Map<String, Map<String, BackendProcessingOptionsSchemeDTO>> getSchemes() {
        return schemes;
    }

    public void setSchemes(Map<String, Map<String, BackendProcessingOptionsSchemeDTO>> schemes) {
        this.schemes = schemes;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setFeatures(List<String> features) {
        this.features = features;
    }

    public List<String> getBehavior() {
        return behavior;
    }

    public void setBehavior(List<String> behavior) {
        this.behavior = behavior;
    }

    public BackendProcessingOptionsAidConstraintsDto getAidConstraints() {
        return aidConstraints;
    }

    public void setAidConstraints(BackendProcessingOptionsAidConstraintsDto aidConstraints) {
        this.aidConstraints = aidConstraints;
    }
}
