package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Result of looking up a transaction by its transaction identifier.
 */
public interface TransactionLookupWithTransactionIdentifierListener extends MposListener {

    /**
     * identifier is the transaction identifier that was looked up, given on success and on failure
     * alike.
     */
    void onTransactionLookupWithTransactionIdentifierSuccess(String identifier, Transaction transaction);

    void onTransactionLookupWithTransactionIdentifierFailure(String identifier, MposError error);
}
