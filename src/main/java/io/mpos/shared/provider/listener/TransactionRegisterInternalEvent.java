/*
 * Stores a transaction registration outcome and replays it to a listener: the error constructor
 * marks the event failed, the transaction constructor leaves it successful.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.transactions.Transaction;

public class TransactionRegisterInternalEvent extends ListenerDispatcher<TransactionRegisterListener> {
    Transaction mTransaction;
    MposError mError;
    boolean mIsError;

    public TransactionRegisterInternalEvent(final MposError error) {
        this.mError = error;
        this.mIsError = true;
    }

    public TransactionRegisterInternalEvent(final Transaction transaction) {
        this.mTransaction = transaction;
    }

    @Override
    public void dispatch(TransactionRegisterListener listener) {
        // The flag, not a null test on mError, picks the branch, so an event built with a null
        // error still reports failure.
        if(mIsError) {
            listener.onTransactionRegisterFailure(mError);
        } else {
            listener.onTransactionRegisterSuccess(mTransaction);
        }
    }
}
