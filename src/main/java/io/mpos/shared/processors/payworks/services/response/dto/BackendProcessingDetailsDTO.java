/*
 * Carries three processing references of a transaction as strings, read with unknown keys skipped
 * and written without null fields.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Processing details of a transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendProcessingDetailsDTO {

    private String transactionNumber;
    /**
     * BackendReceiptDetailsDTO also has an authorization code; the two fields are separate, and
     * nothing here keeps them in step.
     */
    private String authorizationCode;
    /**
     * Null until set; while null, the key is absent from the output rather than sent as null.
     */
    private String clearingRequestIdentifier;

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getClearingRequestIdentifier() {
        return clearingRequestIdentifier;
    }

    public void setClearingRequestIdentifier(String clearingRequestIdentifier) {
        this.clearingRequestIdentifier = clearingRequestIdentifier;
    }
}
