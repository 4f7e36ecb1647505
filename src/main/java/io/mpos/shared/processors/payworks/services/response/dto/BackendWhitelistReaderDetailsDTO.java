/*
 * Holds a reader's serial number, encryption status, list of required encryption names, map of
 * terminal identifiers, and transaction counter, all as Jackson-bound strings or string
 * collections; unknown properties are ignored, and null fields are skipped on writing.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.List;
import java.util.Map;

/**
 * Details of a whitelisted reader.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendWhitelistReaderDetailsDTO {

    private String serialNo;
    private String encryptionStatus;
    /**
     * Null when the JSON has no list; entries are kept as strings in their JSON order.
     */
    private List<String> requiredEncryption;
    private Map<String, String> terminalIds;
    /**
     * A string, not a number, so no numeric parsing happens here; any counting must convert it
     * first.
     */
    private String transactionCounter;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getEncryptionStatus() {
        return encryptionStatus;
    }

    public void setEncryptionStatus(String encryptionStatus) {
        this.encryptionStatus = encryptionStatus;
    }

    public List<String> getRequiredEncryption() {
        return requiredEncryption;
    }

    public void setRequiredEncryption(List<String> requiredEncryption) {
        this.requiredEncryption = requiredEncryption;
    }

    public Map<String, String> getTerminalIds() {
        return terminalIds;
    }

    public void setTerminalIds(Map<String, String> terminalIds) {
        this.terminalIds = terminalIds;
    }

    public String getTransactionCounter() {
        return transactionCounter;
    }

    public void setTransactionCounter(String transactionCounter) {
        this.transactionCounter = transactionCounter;
    }
}
