package io.mpos.shared.transactions.receipts;

/**
 * Receipt fields carried as plain strings with paired getters and setters. The interface itself
 * applies no format, length or null rule, so those rules belong to each implementation.
 */
public interface ReceiptDetails {

    /**
     * Returns the application identifier
     *
     * @return the application identifier
     */
    String getApplicationId();

    /**
     * Returns the application label
     *
     * @return the application label
     */
    String getApplicationLabel();

    /**
     * Returns the authorization code
     *
     * @return the authorization code
     */
    String getAuthorizationCode();

    /**
     * Returns the terminal verification result
     *
     * @return the terminal verification result
     */
    String getTerminalVerificationResult();

    /**
     * Returns the transaction status information
     *
     * @return the transaction status information
     */
    String getTransactionStatusInformation();

    /**
     * Sets the application identifier
     *
     * @param applicationId the application identifier
     */
    void setApplicationId(String applicationId);

    /**
     * Sets the application label
     *
     * @param applicationLabel the application label
     */
    void setApplicationLabel(String applicationLabel);

    /**
     * Sets the authorization code
     *
     * @param authorizationCode the authorization code
     */
    void setAuthorizationCode(String authorizationCode);

    /**
     * Sets the terminal verification result
     *
     * @param terminalVerificationResult the terminal verification result
     */
    void setTerminalVerificationResult(String terminalVerificationResult);

    /**
     * Sets the transaction status information
     *
     * @param transactionStatusInformation the transaction status information
     */
    void setTransactionStatusInformation(String transactionStatusInformation);

}
