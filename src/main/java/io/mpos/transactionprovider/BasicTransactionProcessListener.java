package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

/**
 * State changes and the end of a transaction process.
 */
public interface BasicTransactionProcessListener {

    /**
     * This may be called several times; onCompleted is the final call for the process.
     */
    void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails);

    void onCompleted(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails);
}
