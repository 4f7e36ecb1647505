package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

/**
 * Told when the transaction of a process has been registered with the backend.
 */
public interface RegisteringTransactionProcessListener {

    /**
     * This gives the registered transaction together with the process it belongs to.
     */
    void onRegistered(TransactionProcess transactionProcess, Transaction transaction);
}
