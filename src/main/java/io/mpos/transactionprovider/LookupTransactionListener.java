package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Result of looking up a transaction: the transaction, or the error.
 */
public interface LookupTransactionListener {

    /**
     * The identifier comes with the result, so one listener can tell several lookups apart.
     */
    void onCompleted(String transactionIdentifier, Transaction transaction, MposError error);
}
