package io.mpos.transactionprovider.offline;

import io.mpos.errors.MposError;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.List;

/**
 * The outcome of submitting the stored offline transactions: all of them, split by result, and the
 * error if the batch failed.
 */
public interface SubmitTransactionsBatchProcessDetails {

    /**
     * This holds every submitted transaction; the three lists below split it by result.
     */
    List<SubmittedTransaction> getAllTransactions();

    List<SubmittedTransaction> getSuccessfulTransactions();

    List<SubmittedTransaction> getFailedTransactions();

    List<SubmittedTransaction> getTransactionsPendingManualReview();

    /**
     * This is the error of the batch as a whole; single failures are in getFailedTransactions.
     */
    MposError getError();
}
