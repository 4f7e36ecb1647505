package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

/**
 * Asked for the choice between credit and debit.
 */
public interface BaseTransactionProcessListener {

    /**
     * The transaction waits until the credit or debit choice is made.
     */
    void onCreditDebitSelectionRequired(TransactionProcess transactionProcess, Transaction transaction);
}
