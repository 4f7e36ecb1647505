/*
 * Carries a status code together with a display text and a developer text, and merges another
 * status details object into itself, taking over each value the other side holds.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * The code of a transaction's status with the text shown for it and the text meant for developers.
 * A new instance has the code NONE and no texts.
 */
public class DefaultTransactionStatusDetails implements TransactionStatusDetails {

    private TransactionStatusDetailsCodes mCode;
    private String mDescription;
    private String mDeveloperDescription;

    public DefaultTransactionStatusDetails() {
        // Starts with NONE rather than null, so getCode has a value before any setter or merge
        // runs.
        this(TransactionStatusDetailsCodes.NONE, null, null);
    }

    public DefaultTransactionStatusDetails(TransactionStatusDetailsCodes code, String description, String developerDescription) {
        mCode = code;
        mDescription = description;
        mDeveloperDescription = developerDescription;
    }

    @Override
    public TransactionStatusDetailsCodes getCode() {
        return mCode;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    public String getDeveloperDescription() {
        return mDeveloperDescription;
    }

    public void setCode(TransactionStatusDetailsCodes code) {
        mCode = code;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setDeveloperDescription(String developerDescription) {
        mDeveloperDescription = developerDescription;
    }

    /**
     * Takes over the other side's code and each text it holds.
     */
    public void mergeWithStatusDetails(TransactionStatusDetails statusDetails) {
        // A non-null code always wins, so merging a source that still holds its default NONE
        // resets a more specific code here back to NONE.
        if (statusDetails.getCode() != null) {
            mCode = statusDetails.getCode();
        }
        if (statusDetails.getDescription() != null) {
            mDescription = statusDetails.getDescription();
        }
        // getDeveloperDescription is not part of TransactionStatusDetails, so a developer text
        // only arrives from another DefaultTransactionStatusDetails; any other implementation
        // leaves it unchanged.
        if (statusDetails instanceof DefaultTransactionStatusDetails
                && ((DefaultTransactionStatusDetails) statusDetails).getDeveloperDescription() != null) {
            mDeveloperDescription = ((DefaultTransactionStatusDetails) statusDetails).getDeveloperDescription();
        }
    }

    @Override
    public String toString() {
        // The texts are wrapped in quotes, so a missing text prints as the word null inside
        // quotes.
        return "DefaultTransactionStatusDetails{" +
                "mCode=" + mCode +
                ", mDescription='" + mDescription + '\'' +
                ", mDeveloperDescription='" + mDeveloperDescription + '\'' +
                '}';
    }
}
