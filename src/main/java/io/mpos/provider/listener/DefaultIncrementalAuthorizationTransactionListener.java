/*
 * Follows one incremental authorization request on a Provider and turns its outcome into process
 * state. A callback whose TransactionParameters are not equal to those given at construction is
 * ignored, so several such listeners can be registered on one provider without reacting to each
 * other's requests. On approval the listener stores the transaction and marks the state APPROVED;
 * on failure it records the error together with a recoverable flag derived from that error. Either
 * way, complete ends the profiler measurement, persists the profile and dispatches the completed
 * event. Teardown then decrements the tracker's count of non-card processes and unregisters the
 * listener from the provider.
 */
package io.mpos.provider.listener;

import io.mpos.core.common.obfuscated.ErrorStatusMapper;
import io.mpos.core.common.obfuscated.TransactionProcessStateManager;
import io.mpos.core.common.obfuscated.TransactionTypeResolver;
import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class DefaultIncrementalAuthorizationTransactionListener implements IncrementalAuthorizationTransactionListener {

    private final TransactionProcessStateManager statusHandler;
    private final TransactionParameters transactionParameters;
    /**
     * Stays null until an approval arrives. The failure path never sets it, so getTransaction
     * returns null after a failure even when the failure callback carried a transaction.
     */
    private Transaction transaction;

    private final Profiler profiler;
    private final Provider provider;
    private final ProcessTracker processTracker;

    public DefaultIncrementalAuthorizationTransactionListener(TransactionProcessStateManager statusHandler,
                                                              TransactionParameters transactionParameters,
                                                              Profiler profiler,
                                                              Provider provider,
                                                              ProcessTracker processTracker) {
        this.statusHandler = statusHandler;
        this.transactionParameters = transactionParameters;
        this.profiler = profiler;
        this.provider = provider;
        this.processTracker = processTracker;
        this.transaction = null;
    }

    /**
     * Builds the summary from the transaction's status. For example, a transaction whose status
     * prints as APPROVED yields "completed transaction with result : APPROVED", and a null
     * transaction yields "completed without transaction". The measurement is closed and persisted
     * before the completed event goes out, and teardown runs last.
     */
    private void complete(Transaction transaction) {
        String endSummary = "completed without transaction";
        if (transaction != null) {
            endSummary = "completed transaction with result : " + transaction.getStatus();
        }
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, endSummary);
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        statusHandler.dispatchCompletedEvent();
        teardown();
    }

    private void teardown() {
        // Called once per handled outcome, so the tracker's count of ongoing non-card processes
        // drops by exactly one each time.
        processTracker.decrementNonCardProcessOngoing();
        provider.removeIncrementalAuthorizationTransactionListener(this);
    }

    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public void onIncrementalAuthorizationTransactionApproved(TransactionParameters transactionParameters, Transaction transaction) {
        // A callback for another request leaves this listener registered and untouched, so it
        // keeps waiting for its own outcome.
        if (this.transactionParameters.equals(transactionParameters)) {
            this.transaction = transaction;
            // The state manager receives the transaction before the state change, so the APPROVED
            // update is made with the transaction already attached.
            statusHandler.setTransaction(transaction);
            statusHandler.updateStateForType(TransactionProcessDetailsState.APPROVED,
                    TransactionProcessDetailsStateDetails.APPROVED,
                    TransactionType.INCREMENTAL_AUTHORIZATION);
            complete(transaction);
        }
    }

    @Override
    public void onIncrementalAuthorizationTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction) {
        if (this.transactionParameters.equals(transactionParameters)) {
            boolean recoverable = ErrorStatusMapper.isRecoverable(error);
            // Unlike the approval path, which fixes the type to INCREMENTAL_AUTHORIZATION, this
            // path resolves the transaction type from the parameters.
            statusHandler.updateWithError(error, recoverable, TransactionTypeResolver.getTransactionType(transactionParameters));
            // The failure's transaction may be null, in which case complete falls back to its
            // "without transaction" summary.
            complete(transaction);
        }
    }
}
