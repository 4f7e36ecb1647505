/*
 * Holds five receipt strings behind the ReceiptDetails getters and setters, and folds another
 * ReceiptDetails into itself field by field, so receipt data gathered in steps can be combined
 * into one object.
 */
package io.mpos.shared.transactions;

import io.mpos.shared.transactions.receipts.ReceiptDetails;

/**
 * The EMV data that the receipts print: application id and label, authorization code, TVR and TSI.
 */
public class DefaultReceiptDetails implements ReceiptDetails {

    /**
     * Each field stays null until its setter or a merge fills it, and a null here means the value
     * is not yet known.
     */
    private String mApplicationId;
    private String mApplicationLabel;
    private String mAuthorizationCode;
    private String mTerminalVerificationResult;
    private String mTransactionStatusInformation;

    @Override
    public String getApplicationId() {
        return mApplicationId;
    }

    @Override
    public String getApplicationLabel() {
        return mApplicationLabel;
    }

    @Override
    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    @Override
    public String getTerminalVerificationResult() {
        return mTerminalVerificationResult;
    }

    @Override
    public String getTransactionStatusInformation() {
        return mTransactionStatusInformation;
    }

    @Override
    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    @Override
    public void setApplicationLabel(String applicationLabel) {
        mApplicationLabel = applicationLabel;
    }

    @Override
    public void setAuthorizationCode(String authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }

    @Override
    public void setTerminalVerificationResult(String terminalVerificationResult) {
        mTerminalVerificationResult = terminalVerificationResult;
    }

    @Override
    public void setTransactionStatusInformation(String transactionStatusInformation) {
        mTransactionStatusInformation = transactionStatusInformation;
    }

    /**
     * Takes over each value the other side holds.
     */
    public void mergeWithReceiptDetails(ReceiptDetails receiptDetails) {
        // Each check skips null values, so a merge can add or replace data but never clear it: a
        // source whose label is null and whose authorization code is set keeps the label here and
        // replaces the code.
        if (receiptDetails.getApplicationId() != null) {
            mApplicationId = receiptDetails.getApplicationId();
        }
        if (receiptDetails.getApplicationLabel() != null) {
            mApplicationLabel = receiptDetails.getApplicationLabel();
        }
        if (receiptDetails.getAuthorizationCode() != null) {
            mAuthorizationCode = receiptDetails.getAuthorizationCode();
        }
        if (receiptDetails.getTerminalVerificationResult() != null) {
            mTerminalVerificationResult = receiptDetails.getTerminalVerificationResult();
        }
        if (receiptDetails.getTransactionStatusInformation() != null) {
            // The five checks are independent, so their order does not matter, and a source whose
            // values are all null leaves this object unchanged.
            mTransactionStatusInformation = receiptDetails.getTransactionStatusInformation();
        }
    }
}
