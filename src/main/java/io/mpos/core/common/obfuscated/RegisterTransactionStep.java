/*
 * Registers a new transaction with the provider from the given parameters and reports a
 * RegisterTransactionResult. start attaches a register listener, marks the processor as
 * registering and calls provider.registerTransaction. The listener's success or failure callback
 * then tears down, updates the processor and notifies the completion listener. Aborting only sets
 * a flag, which is checked at start and again when registration succeeds.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public class RegisterTransactionStep extends AbstractProcessStep2 implements Abortable {

    private StepCompletionListener<RegisterTransactionResult> completionListener;
    private final TransactionType transactionType;
    private final DefaultProvider provider;
    private final DefaultTransactionParameters transactionParameters;
    /**
     * Set by requestAbort and never cleared here. It does not stop a registration that has already
     * been sent.
     */
    private boolean aborted;
    private TransactionRegisterListener registerListener = new TransactionRegisterListener() {
        @Override
        public void onTransactionRegisterFailure(final MposError error) {
            onRegisterFailure(error);
        }

        @Override
        public void onTransactionRegisterSuccess(final Transaction transaction) {
            // The registered transaction is cast to DefaultTransaction, so any other Transaction
            // implementation would throw ClassCastException.
            onRegisterSuccess((DefaultTransaction) transaction);
        }
    };

    private void onRegisterFailure(final MposError error) {
        logger.logError("transactionRegisterFailure", error);
        // On failure, the processor receives the error for this transaction type before teardown.
        // The result carries only the error, with no transaction.
        context.getProcessor().updateWithError(error, false, transactionType);
        teardown();
        completionListener.completed(new RegisterTransactionResult(StepStatus.FAILED, error));
    }

    private void onRegisterSuccess(final DefaultTransaction transaction) {
        logger.log("transactionRegisterSuccess");
        // If an abort was requested during registration, the registered transaction is not handed
        // to the processor. The result is ABORTED, with that transaction attached.
        if (aborted) {
            teardown();
            completionListener.completed(new RegisterTransactionResult(StepStatus.ABORTED, transaction));
        } else {
            context.getProcessor().setTransaction(transaction);
            teardown();
            completionListener.completed(new RegisterTransactionResult(StepStatus.SUCCESS, transaction));
        }
    }

    private void registerTransaction() {
        logger.log("registerTransaction");
        context.getProcessor().updateStateDetailsForType(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING, transactionType);
        provider.registerTransaction(transactionParameters);
    }

    @Override
    protected void teardown() {
        super.teardown();
        provider.removeTransactionRegisterListener(registerListener);
    }

    public RegisterTransactionStep(
            final StepContext context,
            final TransactionType transactionType,
            final DefaultProvider provider,
            final TransactionParameters transactionParameters
    ) {
        super("RegisterOrLookupStep", context);
        this.transactionType = transactionType;
        this.provider = provider;
        // The cast happens here, so parameters that are not DefaultTransactionParameters fail at
        // construction with ClassCastException.
        this.transactionParameters = (DefaultTransactionParameters) transactionParameters;
    }

    public void start(final StepCompletionListener<RegisterTransactionResult> completionListener) {
        super.start();
        // An abort requested before start ends the step at once as ABORTED, with no transaction
        // and no registration call. This path completes the passed listener without storing it.
        if (aborted) {
            teardown();
            completionListener.completed(new RegisterTransactionResult(StepStatus.ABORTED));
            return;
        }

        this.completionListener = completionListener;
        provider.addTransactionRegisterListener(this.registerListener);
        registerTransaction();
    }

    @Override
    public boolean canBeAborted() {
        // Always true, so callers may abort at any point. What the abort does depends on when the
        // flag is read.
        return true;
    }

    @Override
    public boolean requestAbort() {
        // Always accepted. A failure callback arriving after this still reports FAILED, not
        // ABORTED.
        this.aborted = true;
        return true;
    }

    @Override
    public String toString() {
        return "RegisterTransactionStep{" +
                "transactionType=" + transactionType +
                ", provider=" + provider +
                ", transactionParameters=" + transactionParameters +
                ", listener=" + completionListener +
                ", transactionRegisterListener=" + registerListener +
                '}';
    }

    /**
     * The transaction stays null when the status-only or the status-and-error constructor is used.
     */
    public static class RegisterTransactionResult extends StepResult {
        private DefaultTransaction transaction;

        public RegisterTransactionResult(final StepStatus status) {
            this.state = status;
        }

        public RegisterTransactionResult(final StepStatus status, final MposError error) {
            this.state = status;
            this.error = error;
        }

        public RegisterTransactionResult(final StepStatus status, final DefaultTransaction transaction) {
            this.state = status;
            this.transaction = transaction;
        }

        public DefaultTransaction getTransaction() {
            return transaction;
        }
    }

}
