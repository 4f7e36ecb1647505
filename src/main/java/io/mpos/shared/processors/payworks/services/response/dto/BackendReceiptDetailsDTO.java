/*
 * Holds the card application values a receipt shows, all as strings read with unknown keys skipped
 * and written without nulls.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The card application data that a receipt of the transaction shows.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendReceiptDetailsDTO {

    /**
     * Named applicationId here while BackendPaymentDetailsIccDataDTO uses applicationIdentifier,
     * so the JSON keys differ between the two classes.
     */
    private String applicationId;
    private String applicationLabel;
    /**
     * Separate from the authorization code in BackendProcessingDetailsDTO; nothing ties the two
     * together.
     */
    private String authorizationCode;
    /**
     * Stored as text exactly as received; nothing here splits the result into parts.
     */
    private String terminalVerificationResult;
    private String transactionStatusInformation;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getTerminalVerificationResult() {
        return terminalVerificationResult;
    }

    public void setTerminalVerificationResult(String terminalVerificationResult) {
        this.terminalVerificationResult = terminalVerificationResult;
    }

    public String getTransactionStatusInformation() {
        return transactionStatusInformation;
    }

    public void setTransactionStatusInformation(String transactionStatusInformation) {
        this.transactionStatusInformation = transactionStatusInformation;
    }
}
