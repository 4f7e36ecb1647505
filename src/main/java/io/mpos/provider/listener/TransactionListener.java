/*
 * Callbacks for one transaction's run: its result (approved, declined, aborted, or failed with an
 * error), a request for an action together with its support object, and the result of asking to
 * abort it.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

/**
 * The outcome of a transaction and the actions it asks for.
 */
public interface TransactionListener extends MposListener {

    void onTransactionApproved(Transaction transaction);

    void onTransactionDeclined(Transaction transaction);

    void onTransactionAborted(Transaction transaction);

    void onTransactionFailure(Transaction transaction, MposError error);

    void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport support);

    void onTransactionAbortSuccess(Transaction transaction);

    void onTransactionAbortFailure(Transaction transaction, MposError error);
}
