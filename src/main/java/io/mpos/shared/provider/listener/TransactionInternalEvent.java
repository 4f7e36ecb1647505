/*
 * Records a stage or result of a transaction and replays it on a TransactionListener. A null state
 * means a plain failure event. A set state selects among the action-required, abort-result,
 * approved, declined and aborted callbacks. The constructors chain so that each adds fields on top
 * of the transaction: the state, then either the action and support data, or an error together
 * with the failure flag.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public final class TransactionInternalEvent extends ListenerDispatcher<TransactionListener> {
    TransactionState mState;
    MposError mError;
    /**
     * Set true by both constructors that take an error; dispatch reads it only for a null state
     * and for ABORT.
     */
    boolean mIsError;
    TransactionAction mAction;
    Transaction mTransaction;
    TransactionActionSupport mSupportData;

    /**
     * With a transaction alone and no state, dispatch calls nothing, because mState is null and
     * mIsError is false.
     */
    public TransactionInternalEvent(Transaction transaction) {
        super();

        this.mTransaction = transaction;
    }

    /**
     * Leaves mState null, so dispatch reports onTransactionFailure.
     */
    public TransactionInternalEvent(Transaction mTransaction, MposError mError) {
        this(mTransaction);

        this.mError = mError;
        this.mIsError = true;
    }

    public TransactionInternalEvent(TransactionState mState, Transaction mTransaction) {
        this(mTransaction);

        this.mState = mState;
    }

    /**
     * The action and support data are read only in the ACTION_REQUIRED case.
     */
    public TransactionInternalEvent(TransactionState mState, Transaction mTransaction, TransactionAction mAction, TransactionActionSupport mSupportData) {
        this(mState, mTransaction);

        this.mAction = mAction;
        this.mSupportData = mSupportData;
    }

    /**
     * The error matters only for ABORT; with any other state it is stored but ignored, so APPROVED
     * with an error still calls onTransactionApproved.
     */
    public TransactionInternalEvent(TransactionState mState, Transaction mTransaction, MposError mError) {
        this(mState, mTransaction);

        this.mError = mError;
        this.mIsError = true;
    }

    @Override
    public void dispatch(TransactionListener listener) {
        if (this.mState == null) {
            if (this.mIsError) {
                listener.onTransactionFailure(this.mTransaction, this.mError);
            }
        } else {
            switch (this.mState) {
                case ACTION_REQUIRED:
                    listener.onTransactionActionRequired(this.mTransaction, this.mAction, this.mSupportData);
                    break;
                // ABORT maps to the abort success or failure callbacks, chosen by mIsError,
                // whereas ABORTED calls onTransactionAborted without looking at the error.
                case ABORT:
                    if (this.mIsError) {
                        listener.onTransactionAbortFailure(this.mTransaction, this.mError);
                    } else {
                        listener.onTransactionAbortSuccess(this.mTransaction);
                    }
                    break;
                case APPROVED:
                    listener.onTransactionApproved(this.mTransaction);
                    break;
                case DECLINED:
                    listener.onTransactionDeclined(this.mTransaction);
                    break;
                case ABORTED:
                    listener.onTransactionAborted(this.mTransaction);
                    break;
            }
        }
    }

    /**
     * Values read only by the switch in dispatch; a value added here without a matching case would
     * make dispatch call nothing.
     */
    public enum TransactionState {
        ACTION_REQUIRED,
        ABORT,
        ABORTED,
        APPROVED,
        DECLINED
    }
}
