/*
 * The identity fields are fixed at construction, while update and encryption verdicts, versions,
 * required files and terminal identifiers are filled in later through setters. Verdicts start at
 * UNKNOWN and the required encryption as an empty set; version strings, requirement lists and the
 * terminal map stay null until set. getTerminalId looks a scheme up in that map and tolerates the
 * map being absent.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.AccessoryType;
import io.mpos.paymentdetails.PaymentDetailsScheme;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * A reader as the merchant's whitelist knows it: identity and status, whether it needs an update
 * (with the required software, firmware and configuration files), its encryption state and its
 * terminal identifier per scheme.
 */
public class WhitelistAccessory {

    /**
     * The server's verdict on the reader's software.
     */
    public enum UpdateStatus {
        /**
         * Starting value of updateStatus before any setter runs.
         */
        UNKNOWN,
        OK,
        INVALID,
        DEVICE_PERFORMS_CHECK
    }

    /**
     * The encryption keys the server requires on the reader.
     */
    public enum RequiredEncryption {
        UNKNOWN,
        GENERIC,
        SRED,
        PIN
    }

    /**
     * The server's verdict on the reader's encryption.
     */
    public enum EncryptionStatus {
        /**
         * Starting value of encryptionStatus before any setter runs.
         */
        UNKNOWN,
        OK,
        INVALID
    }

    /**
     * Identity fields are final and may be null, since the constructor stores its arguments
     * unchecked.
     */
    private final String identifier;
    private final String status;
    private final String merchantIdentifier;
    private final AccessoryType type;
    private final String serialNumber;
    /**
     * Boxed, so the count can be absent (null) as well as zero.
     */
    private final Integer transactionCounter;

    private UpdateStatus updateStatus = UpdateStatus.UNKNOWN;
    private EncryptionStatus encryptionStatus = EncryptionStatus.UNKNOWN;
    /**
     * Starts as an empty set rather than null, so a caller can test membership before any server
     * answer is applied.
     */
    private EnumSet<RequiredEncryption> requiredEncryption = EnumSet.noneOf(RequiredEncryption.class);
    private String softwareVersion;
    /**
     * The three requirement lists stay null until their setters run, so callers must test for null
     * before iterating.
     */
    private List<WhitelistAccessoryRequirement> requiredSoftware;
    private String firmwareVersion;
    private List<WhitelistAccessoryRequirement> requiredFirmware;
    private String configurationVersion;
    private List<WhitelistAccessoryRequirement> requiredConfiguration;
    /**
     * Keyed by scheme; null until setTerminalIds, which getTerminalId guards against.
     */
    private Map<PaymentDetailsScheme, String> terminalIds;

    public WhitelistAccessory(String identifier, String status, String merchantIdentifier, AccessoryType type, String serialNumber, Integer transactionCounter) {
        this.identifier = identifier;
        this.status = status;
        this.merchantIdentifier = merchantIdentifier;
        this.type = type;
        this.serialNumber = serialNumber;
        this.transactionCounter = transactionCounter;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getStatus() {
        return status;
    }

    public String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    public AccessoryType getType() {
        return type;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public Integer getTransactionCounter() {
        return transactionCounter;
    }

    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    public EncryptionStatus getEncryptionStatus() {
        return encryptionStatus;
    }

    public void setEncryptionStatus(EncryptionStatus encryptionStatus) {
        this.encryptionStatus = encryptionStatus;
    }

    /**
     * Returns the stored set itself, so adding to it changes this accessory's state; a null passed
     * to the setter comes back as null.
     */
    public EnumSet<RequiredEncryption> getRequiredEncryption() {
        return requiredEncryption;
    }

    /**
     * Stores the given set without copying it; later changes by the caller show through here.
     */
    public void setRequiredEncryption(EnumSet<RequiredEncryption> requiredEncryption) {
        this.requiredEncryption = requiredEncryption;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * Null until setRequiredSoftware; the list is returned as stored.
     */
    public List<WhitelistAccessoryRequirement> getRequiredSoftware() {
        return requiredSoftware;
    }

    public void setRequiredSoftware(List<WhitelistAccessoryRequirement> requiredSoftware) {
        this.requiredSoftware = requiredSoftware;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public List<WhitelistAccessoryRequirement> getRequiredFirmware() {
        return requiredFirmware;
    }

    public void setRequiredFirmware(List<WhitelistAccessoryRequirement> requiredFirmware) {
        this.requiredFirmware = requiredFirmware;
    }

    public String getConfigurationVersion() {
        return configurationVersion;
    }

    public void setConfigurationVersion(String configurationVersion) {
        this.configurationVersion = configurationVersion;
    }

    public List<WhitelistAccessoryRequirement> getRequiredConfiguration() {
        return requiredConfiguration;
    }

    public void setRequiredConfiguration(List<WhitelistAccessoryRequirement> requiredConfiguration) {
        this.requiredConfiguration = requiredConfiguration;
    }

    public Map<PaymentDetailsScheme, String> getTerminalIds() {
        return terminalIds;
    }

    public void setTerminalIds(Map<PaymentDetailsScheme, String> terminalIds) {
        this.terminalIds = terminalIds;
    }

    /**
     * Null when the whitelist has no terminal identifier for the scheme.
     */
    public String getTerminalId(PaymentDetailsScheme scheme) {
        // Example: with the map unset, any scheme gives null; with a map lacking that scheme,
        // Map.get also gives null, so both cases look the same to the caller.
        return terminalIds == null ? null : terminalIds.get(scheme);
    }

    @Override
    public String toString() {
        // Leaves out the merchant identifier, transaction counter, versions, required files and
        // terminal identifiers.
        return "WhitelistAccessory{identifier='" + identifier + "', status='" + status + "', type=" + type
                + ", serialNumber='" + serialNumber + "', updateStatus=" + updateStatus
                + ", encryptionStatus=" + encryptionStatus + "}";
    }
}
