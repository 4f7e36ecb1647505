package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Stores listener event
 */
public class CaptureTransactionInternalEvent extends ListenerDispatcher<CaptureTransactionListener>{
    /**
     * The fields are package-private and may be read by code in the same package.
     */
    TransactionParameters mTransactionParameters;
    MposError mError;
    Transaction mTransaction;

    /**
     * Failure event
     * @param transactionParameters - the transaction parameters to dispatch
     * @param error - the error to dispatch
     */
    public CaptureTransactionInternalEvent(TransactionParameters transactionParameters, MposError error) {
        mTransactionParameters =  transactionParameters;
        mError = error;
    }

    /**
     * Success event
     * @param transactionParameters - the transaction parameters to dispatch
     * @param transaction - the transaction to dispatch
     */
    public CaptureTransactionInternalEvent(TransactionParameters transactionParameters, Transaction transaction){
        mTransactionParameters = transactionParameters;
        mTransaction = transaction;
        mError = null; //should be null anyways
    }

    /**
     * Dispatch this event to provided listener
     * @param listener the listener to dispatch to
     */
    @Override
    public void dispatch(CaptureTransactionListener listener) {
        // Success is chosen only by a null error, so a success event with a null transaction still
        // reports approval.
        if(mError == null){
            listener.onCaptureTransactionApproved(mTransactionParameters, mTransaction);
        }else {
            listener.onCaptureTransactionFailure(mTransactionParameters, mError);
        }
    }
}
