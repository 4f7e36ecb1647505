/*
 * Both callbacks carry the TransactionParameters. The approval adds the captured Transaction and
 * the failure adds an MposError, so either result can be matched to its parameters.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Result of capturing a transaction.
 */
public interface CaptureTransactionListener extends MposListener {

    void onCaptureTransactionApproved(TransactionParameters transactionParameters, Transaction transaction);

    void onCaptureTransactionFailure(TransactionParameters transactionParameters, MposError error);
}
