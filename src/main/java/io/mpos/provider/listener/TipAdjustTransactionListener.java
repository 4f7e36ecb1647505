/*
 * Two outcomes of a tip adjustment; both callbacks repeat the parameters of the request, and only
 * success carries the resulting transaction.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Result of adjusting the tip of a transaction.
 */
public interface TipAdjustTransactionListener extends MposListener {

    void onTipAdjustTransactionApproved(TransactionParameters transactionParameters, Transaction transaction);

    void onTipAdjustTransactionFailure(TransactionParameters transactionParameters, MposError error);
}
