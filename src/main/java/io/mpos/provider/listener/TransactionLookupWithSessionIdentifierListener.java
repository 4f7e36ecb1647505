package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Result of looking up a transaction by its session identifier.
 */
public interface TransactionLookupWithSessionIdentifierListener extends MposListener {

    /**
     * identifier is the session identifier that was looked up, given on success and on failure
     * alike.
     */
    void onTransactionLookupWithSessionIdentifierSuccess(String identifier, Transaction transaction);

    void onTransactionLookupWithSessionIdentifierFailure(String identifier, MposError error);
}
