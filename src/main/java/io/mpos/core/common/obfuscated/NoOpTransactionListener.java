/*
 * Implements every InternalTransactionListener callback, including those inherited from
 * TransactionListener, with an empty body. It can be passed wherever a listener is required but no
 * reaction to fallbacks, approvals, declines, failures, aborts or start-overs is wanted. Each call
 * returns at once and touches none of its arguments.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class NoOpTransactionListener implements InternalTransactionListener {

    @Override
    public void onTransactionFallback(Transaction transaction,
            DetectCardState detectCardState) {
        // no op
    }

    @Override
    public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport transactionActionSupport) {
        // no op
    }

    @Override
    public void onTransactionAlternativeCardPresented(PaymentDetails paymentDetails) {
        // no op
    }

    @Override
    public void onTransactionApproved(Transaction transaction) {
        // no op
    }

    @Override
    public void onTransactionDeclined(Transaction transaction) {
        // no op
    }

    @Override
    public void onTransactionFailure(Transaction transaction, MposError error) {
        // no op
    }

    @Override
    public void onTransactionAborted(Transaction transaction) {
        // no op
    }

    @Override
    public void onTransactionStartOver(Transaction transaction) {
        // no op
    }

    @Override
    public void onTransactionAbortSuccess(Transaction transaction) {
        // no op
    }

    @Override
    public void onTransactionAbortFailure(Transaction transaction, MposError error) {
        // no op

    }

}
