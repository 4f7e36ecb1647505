/*
 * Outcome of registering a transaction; success passes the transaction and failure only the error.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Result of registering a transaction.
 */
public interface TransactionRegisterListener extends MposListener {

    void onTransactionRegisterSuccess(Transaction transaction);

    void onTransactionRegisterFailure(MposError error);
}
