/*
 * Adapts the general TransactionListener to three outcome callbacks for subclasses. The four
 * outcome methods are final and forward to those callbacks, while the action-required and
 * abort-result callbacks are empty and may be overridden. An aborted transaction reaches
 * onAccountTransactionFailure with a null error, so a subclass sees an abort as a failure whose
 * error is null.
 */
package io.mpos.shared.provider;

import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

/**
 * Receives only the outcome of an account (alternative payment method) transaction: approved,
 * declined, or failed (an aborted transaction counts as failed, without an error).
 */
public abstract class AccountTransactionWorkflowListener implements TransactionListener {

    public abstract void onAccountTransactionApproved(Transaction transaction);

    public abstract void onAccountTransactionDeclined(Transaction transaction);

    public abstract void onAccountTransactionFailure(Transaction transaction, MposError error);

    @Override
    public final void onTransactionApproved(Transaction transaction) {
        onAccountTransactionApproved(transaction);
    }

    @Override
    public final void onTransactionDeclined(Transaction transaction) {
        onAccountTransactionDeclined(transaction);
    }

    /**
     * Mapped to a failure with no error, so implementations of onAccountTransactionFailure must
     * accept a null error.
     */
    @Override
    public final void onTransactionAborted(Transaction transaction) {
        onAccountTransactionFailure(transaction, null);
    }

    @Override
    public final void onTransactionFailure(Transaction transaction, MposError error) {
        onAccountTransactionFailure(transaction, error);
    }

    /**
     * Left empty, so this class gives no answer to an action asked for during the transaction
     * unless a subclass overrides it.
     */
    @Override
    public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport support) {
    }

    @Override
    public void onTransactionAbortSuccess(Transaction transaction) {
    }

    @Override
    public void onTransactionAbortFailure(Transaction transaction, MposError error) {
    }
}
