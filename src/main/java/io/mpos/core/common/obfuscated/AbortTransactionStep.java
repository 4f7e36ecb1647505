/*
 * Aborts a transaction through the provider and reports the outcome to a step completion listener.
 * abort registers an internal transaction listener on the provider and then requests the abort.
 * The first failure or abort callback tears the step down, which unregisters that listener, and
 * then completes with an AbortResult. Failure callbacks yield FAILED with the error; abort
 * callbacks yield SUCCESS with the transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public class AbortTransactionStep extends AbstractProcessStep2 {
    private final Provider provider;
    /**
     * Set by abort before the provider listener is registered, so it is in place when either
     * completion path calls it.
     */
    private StepCompletionListener<AbortResult> resultListener;

    public AbortTransactionStep(Provider provider, StepContext context) {
        super("AbortTransactionStep", context);

        this.provider = provider;
    }

    /**
     * Maps provider events onto the step outcome: general failure and abort failure both count as
     * failed, and aborted and abort success both count as succeeded. Action-required, declined and
     * approved events are ignored and leave the step waiting.
     */
    private final TransactionListener transactionListener = new TransactionListener() {

        @Override
        public void onTransactionFailure(Transaction transaction, MposError error) {
            onAbortFailed(transaction, error);
        }

        @Override
        public void onTransactionAborted(Transaction transaction) {
            onAbortSucceeded(transaction);
        }

        @Override
        public void onTransactionAbortSuccess(Transaction transaction) {
            onAbortSucceeded(transaction);
        }

        @Override
        public void onTransactionAbortFailure(Transaction transaction, MposError error) {
            onAbortFailed(transaction, error);
        }

        @Override
        public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport actionSupport) {

        }

        @Override
        public void onTransactionDeclined(Transaction transaction) {

        }

        @Override
        public void onTransactionApproved(Transaction transaction) {

        }
    };

    private void onAbortSucceeded(Transaction transaction) {
        logger.logTransactionStatus("completedSuccess", transaction);
        // Unregisters before notifying, so provider events raised after completion no longer reach
        // this step.
        teardown();
        resultListener.completed(new AbortResult(StepStatus.SUCCESS, transaction));
    }

    private void onAbortFailed(Transaction transaction, MposError error) {
        logger.logTransactionStatusError("completedFailed", transaction, error);
        teardown();
        resultListener.completed(new AbortResult(StepStatus.FAILED, error));
    }

    @Override
    protected void teardown() {
        super.teardown();
        provider.removeTransactionListener(transactionListener);
    }

    /**
     * The order matters: the result listener is stored and the provider listener added before
     * abortTransaction is called, so a result reported during that call is still caught.
     */
    public void abort(Transaction transaction, AbortReason abortReason, StepCompletionListener<AbortResult> listener) {
        super.start();
        this.resultListener = listener;
        provider.addTransactionListener(transactionListener);
        provider.abortTransaction(transaction, abortReason);
    }

    @Override
    public String toString() {
        return "AbortTransactionStep{" +
                "provider=" + provider +
                ", listener=" + resultListener +
                ", transactionListener=" + transactionListener +
                '}';
    }

    /**
     * A success result carries the transaction and no error; a failed result carries the error and
     * no transaction.
     */
    public static class AbortResult extends StepResult {
        private Transaction transaction;
        public AbortResult(StepStatus status, MposError error) {
            this.state = status;
            this.error = error;
        }
        public AbortResult(StepStatus status, Transaction transaction) {
            this.state = status;
            this.transaction = transaction;
        }

    }
}
