/*
 * JSON body for submitting several offline transactions at once under one batch identifier; null
 * fields are left out of the output and unknown fields are ignored on reading.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.List;

/**
 * Offline transactions submitted as one batch.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendBatchSubmissionRequestDTO {

    private String identifier;
    /**
     * Serialized in list order; a null list is left out rather than sent as empty.
     */
    private List<BackendOfflineTransactionDTO> transactions;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public List<BackendOfflineTransactionDTO> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<BackendOfflineTransactionDTO> transactions) {
        this.transactions = transactions;
    }
}
