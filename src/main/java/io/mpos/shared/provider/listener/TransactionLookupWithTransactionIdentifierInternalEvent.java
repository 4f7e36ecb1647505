/*
 * Holds the outcome of a lookup by transaction identifier until dispatch delivers it to a
 * listener. The error field alone picks the branch: null sends the identifier and transaction to
 * the success callback, and anything else sends the identifier and error to the failure callback.
 * A transaction passed together with an error is never delivered.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.transactions.Transaction;

public class TransactionLookupWithTransactionIdentifierInternalEvent extends ListenerDispatcher<TransactionLookupWithTransactionIdentifierListener> {
    Transaction mTransaction;
    MposError mError;
    String mLookupIdentifier;

    public TransactionLookupWithTransactionIdentifierInternalEvent(final String lookupIdentifier, final Transaction transaction) {
        mLookupIdentifier = lookupIdentifier;
        mTransaction = transaction;
        mError = null;
    }

    public TransactionLookupWithTransactionIdentifierInternalEvent(final String lookupIdentifier, final Transaction transaction, final MposError error) {
        mLookupIdentifier = lookupIdentifier;
        mTransaction = transaction;
        mError = error;
    }

    @Override
    public void dispatch(TransactionLookupWithTransactionIdentifierListener listener) {
        // A null transaction with a null error still counts as success and reaches the success
        // callback as null.
        if(mError == null) {
            listener.onTransactionLookupWithTransactionIdentifierSuccess(mLookupIdentifier, mTransaction);
        } else {
            listener.onTransactionLookupWithTransactionIdentifierFailure(mLookupIdentifier, mError);
        }
    }
}
