/*
 * Carries the result of a transaction lookup by session identifier and hands it to a listener when
 * the dispatcher base calls dispatch. A null error selects the success callback with the
 * transaction, and any other error selects the failure callback. The lookup identifier goes out in
 * both cases, so the listener can match the result to its request.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.transactions.Transaction;

public class TransactionLookupWithSessionIdentifierInternalEvent extends ListenerDispatcher<TransactionLookupWithSessionIdentifierListener> {
    Transaction mTransaction;
    MposError mError;
    String mLookupIdentifier;

    public TransactionLookupWithSessionIdentifierInternalEvent(final String lookupIdentifier, final Transaction transaction) {
        mLookupIdentifier = lookupIdentifier;
        mTransaction = transaction;
        mError = null;
    }

    /**
     * Passing a null error here behaves exactly like the two-argument constructor, because
     * dispatch tests only the error.
     */
    public TransactionLookupWithSessionIdentifierInternalEvent(final String lookupIdentifier, final Transaction transaction, final MposError error) {
        mLookupIdentifier = lookupIdentifier;
        mTransaction = transaction;
        mError = error;
    }

    @Override
    public void dispatch(TransactionLookupWithSessionIdentifierListener listener) {
        if(mError == null) {
            listener.onTransactionLookupWithSessionIdentifierSuccess(mLookupIdentifier, mTransaction);
        } else {
            listener.onTransactionLookupWithSessionIdentifierFailure(mLookupIdentifier, mError);
        }
    }
}
