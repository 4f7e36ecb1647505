/*
 * Callbacks for the incremental authorization workflow. Each carries the request's
 * TransactionParameters so a listener can tell whether the outcome belongs to its own request, and
 * a failure can also carry a transaction.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public interface IncrementalAuthorizationTransactionListener extends MposListener {

    void onIncrementalAuthorizationTransactionApproved(TransactionParameters transactionParameters, Transaction transaction);

    void onIncrementalAuthorizationTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction);

}
