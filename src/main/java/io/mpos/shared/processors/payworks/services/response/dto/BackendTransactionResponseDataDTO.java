/*
 * Groups a session identifier and status with its BackendTransactionDTO, the list of whitelisted
 * readers, and the processing options, as one Jackson-bound object. It is the data part of both
 * BackendTransactionServicesResponseDTO and BackendWhitelistedAccessoriesServiceResponseDTO, so a
 * change here alters both responses.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.List;

/**
 * A transaction session: its transaction with the readers and processing options that apply.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendTransactionResponseDataDTO {

    private String identifier;
    private String status;
    /**
     * Null when the JSON leaves the transaction out; NON_NULL then drops it again on writing.
     */
    private BackendTransactionDTO transaction;
    /**
     * Each reader carries its own requirements map; the list is null when absent, not empty.
     */
    private List<BackendWhitelistReaderDTO> whitelistReaders;
    private BackendProcessingOptionsDTO processingOptions;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BackendTransactionDTO getTransaction() {
        return transaction;
    }

    public void setTransaction(BackendTransactionDTO transaction) {
        this.transaction = transaction;
    }

    public List<BackendWhitelistReaderDTO> getWhitelistReaders() {
        return whitelistReaders;
    }

    public void setWhitelistReaders(List<BackendWhitelistReaderDTO> whitelistReaders) {
        this.whitelistReaders = whitelistReaders;
    }

    public BackendProcessingOptionsDTO getProcessingOptions() {
        return processingOptions;
    }

    public void setProcessingOptions(BackendProcessingOptionsDTO processingOptions) {
        this.processingOptions = processingOptions;
    }
}
