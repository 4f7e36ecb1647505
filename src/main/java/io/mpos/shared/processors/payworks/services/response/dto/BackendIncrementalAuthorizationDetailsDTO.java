/*
 * Wraps the list of incremental authorization transactions. The list reference passes through the
 * getter and setter unchanged, and with no equals override, two instances count as equal only when
 * they are the same object.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Jackson leaves out a null list when it serializes this class, but it still writes an empty list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackendIncrementalAuthorizationDetailsDTO {
    private List<BackendIncrementalAuthorizationTransactionDTO> incrementalAuthorizationTransactions;

    public List<BackendIncrementalAuthorizationTransactionDTO> getIncrementalAuthorizationTransactions() {
        return incrementalAuthorizationTransactions;
    }

    public void setIncrementalAuthorizationTransactions(List<BackendIncrementalAuthorizationTransactionDTO> incrementalAuthorizationTransactions) {
        this.incrementalAuthorizationTransactions = incrementalAuthorizationTransactions;
    }
}
