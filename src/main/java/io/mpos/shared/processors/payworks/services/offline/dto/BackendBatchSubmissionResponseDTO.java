/*
 * JSON response to a batch submission: a status string plus a nested Data block that echoes the
 * batch identifier and lists the submitted-transaction results. Unknown fields are ignored when
 * reading, and nulls are left out when writing.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.List;

/**
 * Result of an offline batch submission.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendBatchSubmissionResponseDTO {

    /**
     * Kept as the raw string from the server; no value is checked here.
     */
    private String status;
    /**
     * Null when the response has no data block, so callers have to check it before reading the
     * identifier or the transactions.
     */
    private Data data;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {

        private String identifier;
        private List<BackendSubmittedTransactionDTO> transactions;

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public List<BackendSubmittedTransactionDTO> getTransactions() {
            return transactions;
        }

        public void setTransactions(List<BackendSubmittedTransactionDTO> transactions) {
            this.transactions = transactions;
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
