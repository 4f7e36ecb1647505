/*
 * Result of one batch submission: keeps the submitted transactions and the batch error, and sorts
 * transactions by status code on request. APPROVED and PENDING_WAITING_FOR_EXECUTION count as
 * successful, ERROR_TRANSACTION_PENDING_MANUAL_REVIEW as pending review, and every other code as
 * failed. Each transaction therefore falls in exactly one of the three lists.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;

public class SubmitTransactionsBatchProcessDetailsImpl implements SubmitTransactionsBatchProcessDetails {

    /**
     * Kept as given and returned directly by getAllTransactions, without copying.
     */
    private final List<SubmittedTransaction> transactions;
    private final MposError error;

    public SubmitTransactionsBatchProcessDetailsImpl(List<SubmittedTransaction> transactions, MposError error) {
        this.transactions = transactions;
        this.error = error;
    }

    @Override
    public List<SubmittedTransaction> getAllTransactions() {
        return transactions;
    }

    @Override
    public MposError getError() {
        return error;
    }

    /**
     * Builds a new list on each call. A null transaction list or a null status code throws
     * NullPointerException.
     */
    @Override
    public List<SubmittedTransaction> getFailedTransactions() {
        List<SubmittedTransaction> failed = new ArrayList<>();
        for (SubmittedTransaction transaction : transactions) {
            TransactionStatusDetailsCodes code = transaction.getStatusDetails().getCode();
            if (isFailedCode(code)) {
                failed.add(transaction);
            }
        }
        return failed;
    }

    /**
     * Pending manual review is excluded here as well as from the successful set. Example: codes
     * APPROVED, ERROR_TRANSACTION_PENDING_MANUAL_REVIEW and any other code give one successful,
     * one pending and one failed transaction.
     */
    private boolean isFailedCode(TransactionStatusDetailsCodes code) {
        boolean result = true;
        switch (code) {
            case APPROVED:
            case PENDING_WAITING_FOR_EXECUTION:
            case ERROR_TRANSACTION_PENDING_MANUAL_REVIEW:
                result = false;
                break;
            default :
                result = true;
        }
        return result;
    }

    @Override
    public List<SubmittedTransaction> getSuccessfulTransactions() {
        List<SubmittedTransaction> successful = new ArrayList<>();
        for (SubmittedTransaction transaction : transactions) {
            TransactionStatusDetailsCodes code = transaction.getStatusDetails().getCode();
            if (isSuccessfulCode(code)) {
                successful.add(transaction);
            }

        }
        return successful;
    }

    /**
     * Only the two codes listed return true; pending review is not treated as success.
     */
    private boolean isSuccessfulCode(TransactionStatusDetailsCodes code) {
        boolean result = false;
        switch (code) {
            case APPROVED:
            case PENDING_WAITING_FOR_EXECUTION:
                result = true;
                break;
            default :
                result = false;
        }
        return result;
    }

    @Override
    public List<SubmittedTransaction> getTransactionsPendingManualReview() {
        List<SubmittedTransaction> pending = new ArrayList<>();
        for (SubmittedTransaction transaction : transactions) {
            TransactionStatusDetailsCodes statusDetailsCode = transaction.getStatusDetails().getCode();
            if (statusDetailsCode == TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW) {
                pending.add(transaction);
            }
        }
        return pending;
    }

    @Override
    public String toString() {
        return "DefaultSubmitTransactionsBatchProcessDetails{" +
                "transactions=" + transactions +
                ", error=" + error +
                '}';
    }
}
