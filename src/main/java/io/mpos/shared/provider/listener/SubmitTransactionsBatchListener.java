package io.mpos.shared.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.List;

/**
 * Called once an offline transactions batch submission has ended, with the transactions that were
 * submitted; the error is null on success.
 */
public interface SubmitTransactionsBatchListener {

    /**
     * The list and the error come in one call, so a failed submission can still report a list.
     */
    void onSubmitTransactionsBatchCompleted(List<SubmittedTransaction> submittedTransactions, MposError error);
}
