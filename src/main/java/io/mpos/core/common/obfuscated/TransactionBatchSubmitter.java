/*
 * Uploads stored offline transactions to the online processor in pages of up to ten, all under one
 * batch identifier. All accepted results go to the SubmitTransactionsBatchListener in a single
 * report at the end. Each page follows the same chain: query, submit, collect the returned
 * SubmittedTransaction entries, remove the page from storage, then query again. A query that fails
 * with TRANSACTION_REFERENCE_NOT_FOUND ends the run without an error. Any other failing step ends
 * it with its error.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.listener.SubmitTransactionsBatchListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;

public class TransactionBatchSubmitter {

    private final OnlineTransactionProcessor processor;

    private final TransactionStorage repository;

    private final SubmitTransactionsBatchListener listener;

    /**
     * The page read most recently; handleError converts it when the server rejects the batch as
     * malformed.
     */
    private List<Transaction> transactions;

    /**
     * Generated once in the constructor, so every page of one run is submitted under the same
     * identifier, and each new submitter gets a new one.
     */
    private final String batchId;

    /**
     * Collects results across pages and is passed to the listener whether the run succeeds or
     * fails.
     */
    private List<SubmittedTransaction> submittedTransactions = new ArrayList<>();

    public TransactionBatchSubmitter(OnlineTransactionProcessor processor, TransactionStorage repository, SubmitTransactionsBatchListener listener) {
        this.processor = processor;
        this.repository = repository;
        this.listener = listener;

        batchId = new UuidGenerator().generateUuid();
    }

    /**
     * Only sees exceptions thrown inside the background call that starts the query; errors
     * delivered to the callbacks reach handleError directly.
     */
    private Void handleTaskResult(Task<Void> task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            handleError(new DefaultMposError(task.getError()));
        }

        return null;
    }

    private void loadBatch(ResultCallback2<Void> callback) {
        repository.deleteTransactions(0, 10, callback);
    }

    private void handleError(MposError error) {
        // For SERVER_OFFLINE_BATCH_MALFORMED, the current page is converted to
        // SubmittedTransaction entries, removed from storage with the outcome ignored, and added
        // to the results. Other errors leave storage untouched.
        if (error.getErrorType() == ErrorType.SERVER_OFFLINE_BATCH_MALFORMED) {
            OfflineTransactionConverter converter = new OfflineTransactionConverter(transactions);
            List<SubmittedTransaction> submittedOfflineTransactions = converter.toSubmittedTransactions();
            loadBatch(new ResultCallback2<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onFailure(MposError mposError) {
                }
            });
            submittedTransactions.addAll(submittedOfflineTransactions);
        }

        // Called for every error, so the listener receives both the results collected so far and
        // the error.
        listener.onSubmitTransactionsBatchCompleted(submittedTransactions, error);
    }

    private void loadTransactions() {
        repository.queryTransactions(0, 10, true, new ResultCallback2<List<Transaction>>() {
            @Override
            public void onSuccess(List<Transaction> transactions) {
                transactions.size();

                TransactionBatchSubmitter.this.transactions = transactions;

                submitTransactions();
            }

            @Override
            public void onFailure(MposError mposError) {
                // Treated as the end of the queue: the run finishes with the collected results and
                // no error.
                if (ErrorType.TRANSACTION_REFERENCE_NOT_FOUND == mposError.getErrorType()) {
                    finish();
                } else {
                    handleError(mposError);
                }
            }
        });
    }

    private void submitTransactions() {
        processor.submitTransactionsBatch(batchId, transactions, new SubmittedTransactionsListener() {
            @Override
            public void onError(MposError error) {
                handleError(error);
            }

            @Override
            public void onSuccess(List<SubmittedTransaction> submittedTransactions) {
                submittedTransactions.size();
                TransactionBatchSubmitter.this.submittedTransactions.addAll(submittedTransactions);

                // The next page is queried only after this one is removed. A failed removal ends
                // the run with that error but keeps the results already collected.
                loadBatch(new ResultCallback2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        loadTransactions();
                    }

                    @Override
                    public void onFailure(MposError mposError) {
                        handleError(mposError);
                    }
                });
            }
        });
    }

    private void finish() {
        listener.onSubmitTransactionsBatchCompleted(submittedTransactions, null);
    }

    private Void loadTransactionsTask() throws Exception {
        loadTransactions();

        return null;
    }

    public void start() {
        Task.callInBackground(this::loadTransactionsTask).continueWith(this::handleTaskResult);
    }
}
