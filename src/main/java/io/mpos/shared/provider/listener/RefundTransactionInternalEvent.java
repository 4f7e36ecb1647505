/*
 * Records a refund outcome and replays it on a RefundTransactionListener. The state chosen at
 * construction selects the callback. Approved and declined pass only the transaction, while failed
 * also passes the parameters and the error. The three-argument public constructor always sets
 * FAILED.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundTransactionInternalEvent extends ListenerDispatcher<RefundTransactionListener> {
    /**
     * The outcomes that dispatch switches on; each one maps to exactly one listener callback.
     */
    public enum TransactionState {
        APPROVED,
        DECLINED,
        FAILED;
    }

    TransactionState mState;
    Transaction mTransaction;
    TransactionParameters mTransactionParameters;
    MposError mError;

    /**
     * Parameters and error stay null; passing FAILED here reaches the failure callback with both
     * of them null.
     */
    public RefundTransactionInternalEvent(TransactionState state, Transaction transaction) {
        this(state, transaction, null, null);
    }

    /**
     * The single full constructor that both public constructors funnel through, keeping field
     * assignment in one place.
     */
    private RefundTransactionInternalEvent(TransactionState state, Transaction transaction, TransactionParameters transactionParameters, MposError error) {
        mState = state;
        mTransaction = transaction;
        mTransactionParameters = transactionParameters;
        mError = error;
    }

    /**
     * Argument order differs from the private constructor: the parameters come first and the
     * transaction last.
     */
    public RefundTransactionInternalEvent(TransactionParameters transactionParameters, MposError mposError, Transaction transaction) {
        this(TransactionState.FAILED, transaction, transactionParameters, mposError);
    }

    @Override
    public void dispatch(RefundTransactionListener listener) {
        switch (mState) {
            case APPROVED:
                listener.onRefundTransactionApproved(this.mTransaction);
                break;
            case DECLINED:
                listener.onRefundTransactionDeclined(this.mTransaction);
                break;
            case FAILED:
                listener.onRefundTransactionFailure(this.mTransactionParameters, this.mError, this.mTransaction);
                break;
        }
    }
}
