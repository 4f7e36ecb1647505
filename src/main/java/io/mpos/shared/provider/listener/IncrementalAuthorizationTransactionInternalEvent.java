package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Incremental authorization event; a null error selects approval.
 */
public class IncrementalAuthorizationTransactionInternalEvent extends ListenerDispatcher<IncrementalAuthorizationTransactionListener> {
    TransactionParameters mTransactionParameters;
    Transaction mTransaction;
    MposError mError;

    /**
     * Failure event
     *
     * @param transactionParameters - the transaction parameters to dispatch
     * @param error - the error to dispatch
     * @param transaction - the Transaction to dispatch
     */
    public IncrementalAuthorizationTransactionInternalEvent(TransactionParameters transactionParameters, MposError error, Transaction transaction) {
        mTransactionParameters = transactionParameters;
        mTransaction = transaction;
        mError = error;
    }

    /**
     * Approved event
     *
     * @param transactionParameters - the transaction parameters to dispatch
     * @param transaction - the Transaction to dispatch
     */
    public IncrementalAuthorizationTransactionInternalEvent(TransactionParameters transactionParameters, Transaction transaction) {
        mTransactionParameters = transactionParameters;
        mTransaction = transaction;
        mError = null;
    }
    @Override
    public void dispatch(IncrementalAuthorizationTransactionListener listener) {
        // Routing depends only on mError, so passing a null error to the failure constructor
        // yields an approval.
        if (mError == null) {
            listener.onIncrementalAuthorizationTransactionApproved(mTransactionParameters, mTransaction);
        } else {
            listener.onIncrementalAuthorizationTransactionFailure(mTransactionParameters, mError, mTransaction);
        }
    }
}
