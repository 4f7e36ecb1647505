package io.mpos.shared.events.providercomponent;

import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

/**
 * The state of a transaction changed; the flag is the one its posters hand in (whether the
 * transaction can still be aborted).
 */
public class TransactionStateChangedBusEvent extends ProviderComponentEvent {

    private final Transaction transaction;
    private final TransactionState transactionState;
    private final boolean abortable;

    /**
     * No validation; a null transaction or state is passed on to listeners as is.
     */
    public TransactionStateChangedBusEvent(Transaction transaction, TransactionState transactionState, boolean abortable) {
        this.transaction = transaction;
        this.transactionState = transactionState;
        this.abortable = abortable;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public TransactionState getTransactionState() {
        return transactionState;
    }

    public boolean isAbortable() {
        return abortable;
    }

    @Override
    public void dispatch(ProviderComponentListener listener) {
        // The abortable flag travels with the state, so every listener sees it exactly as posted,
        // with nothing recomputed here.
        listener.onTransactionStateChange(transaction, transactionState, abortable);
    }
}
