/*
 * Three outcomes of a refund; approved and declined carry only the transaction, while failure also
 * gives the refund parameters and the error.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Result of refunding a transaction.
 */
public interface RefundTransactionListener extends MposListener {

    void onRefundTransactionApproved(Transaction transaction);

    void onRefundTransactionDeclined(Transaction transaction);

    void onRefundTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction);
}
