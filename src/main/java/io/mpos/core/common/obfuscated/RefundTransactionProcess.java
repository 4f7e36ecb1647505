/*
 * Runs one refund of an earlier transaction through the provider and reports its progress through
 * a TransactionProcessStateManager. The constructor checks that the parameters name a referenced
 * transaction and records the INITIALIZED state. start() opens a profiler measurement, counts the
 * process as ongoing in the ProcessTracker, registers the refund listener and sends an online or
 * offline request depending on the mode. The matching approval or failure callback updates the
 * details and calls complete(), which closes the measurement, dispatches the completed event and
 * only then unregisters the listener and decrements the tracker.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundTransactionProcess extends AbstractStartableTransactionProcess {

    /**
     * Must carry a referenced transaction identifier, which the constructor checks; it is used
     * both to send the request and to match incoming callbacks to this process.
     */
    private TransactionParameters parameters;

    private TransactionProcessStateManager detailsManager;

    /**
     * Stays null until a matching approval arrives; getWorkflow() and complete() both read it.
     */
    private Transaction transaction;
    private DefaultProvider provider;

    private Profiler profiler;

    private ProcessTracker processTracker;
    private TransactionMode mode;

    /**
     * Each callback first checks that it belongs to this process's request, so callbacks for other
     * refunds leave this process untouched.
     */
    private RefundTransactionListener refundListener = new RefundTransactionListener() {

        @Override
        public void onRefundTransactionApproved(Transaction transaction) {
            // An approval matches when the returned transaction's identifier equals the referenced
            // identifier; for example, refunding transaction "A" completes only on a transaction
            // whose identifier is "A".
            if (parameters.getReferencedTransactionIdentifier().equals(transaction.getIdentifier())) {
                RefundTransactionProcess.this.transaction = transaction;

                TransactionProcessDetailsState state = TransactionProcessDetailsState.APPROVED;
                TransactionProcessDetailsStateDetails stateDetails = TransactionProcessDetailsStateDetails.APPROVED;
                // In offline mode the refund is only recorded, so it is reported as ACCEPTED
                // instead of APPROVED.
                if (transaction.getMode() == TransactionMode.OFFLINE) {
                    state = TransactionProcessDetailsState.ACCEPTED;
                    stateDetails = TransactionProcessDetailsStateDetails.ACCEPTED;
                }

                detailsManager.setTransaction(transaction);
                // The transaction stored above is now visible to getWorkflow(), so its workflow
                // wins over the one in the parameters.
                detailsManager.updateStateForTypeAndWorkflow(state, stateDetails, TransactionType.REFUND, getWorkflow());

                complete();
            }
        }

        @Override
        public void onRefundTransactionDeclined(Transaction transaction) {
        }

        @Override
        public void onRefundTransactionFailure(TransactionParameters requestedTransactionParameters, MposError error, Transaction transactionObject) {
            // A failure matches by comparing the whole parameters object. The transaction type
            // comes from the resolver here rather than being fixed to REFUND.
            if (parameters.equals(requestedTransactionParameters)) {
                boolean recoverable = ErrorStatusMapper.isRecoverable(error);
                detailsManager.updateWithErrorForWorkflow(error, recoverable, TransactionTypeResolver.getTransactionType(parameters), getWorkflow());
                complete();
            }
        }
    };

    public RefundTransactionProcess(Provider provider,
                                    TransactionMode mode,
                                    ProcessTracker processTracker,
                                    TransactionParameters parameters,
                                    BasicTransactionProcessListener listener,
                                    LocalizationPromptResolver promptResolver,
                                    Profiler profiler) {
        this.mode = mode;
        this.processTracker = processTracker;
        this.parameters = parameters;
        this.profiler = profiler;

        // This runs before the provider check, so missing parameters are reported as
        // IllegalArgumentException even when the provider is also null.
        if (parameters.getReferencedTransactionIdentifier() == null) {
            throw new IllegalArgumentException(
                    "Refund transaction process requires TransactionParameters with a referenced"
                            + " transaction.");
        }

        // Casting null succeeds, so the null check below still applies; a provider that is not a
        // DefaultProvider fails here with ClassCastException.
        this.provider = (DefaultProvider) provider;

        if (this.provider == null) {
            throw new IllegalStateException("No provider to work with. You have to create a TransactionProvider first.");
        }

        EventDispatcher eventDispatcher = this.provider.getPlatformToolkit().getEventDispatcher();
        // The manager holds the current details and the process listener and delivers updates
        // through the platform event dispatcher.
        detailsManager = new TransactionProcessStateManager("RefundTransactionProcess", this, eventDispatcher, listener, promptResolver);
        detailsManager.updateStateDetailsForType(TransactionProcessDetailsStateDetails.INITIALIZED, TransactionType.REFUND);
    }


    /**
     * Convenience form that builds the default prompt resolver on the shared LocalizationServer
     * instance.
     */
    public RefundTransactionProcess(Provider provider,
                                    TransactionMode mode,
                                    ProcessTracker processTracker,
                                    TransactionParameters parameters,
                                    BasicTransactionProcessListener listener,
                                    Profiler profiler) {
        this(provider, mode, processTracker, parameters, listener,
             new DefaultLocalizationPromptResolver(LocalizationServer.getInstance()), profiler);
    }

    /**
     * A refund cannot be aborted; requestAbort() below likewise always returns false.
     */
    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public Accessory getAccessory() {
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return detailsManager.getDetails();
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public void removeTransactionProcessListener() {
        detailsManager.setListener((TransactionProcessListener) null);
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        detailsManager.setListener(listener);
    }

    @Override
    public void start() {
        // The profiler is reset before the measurement is opened, so that complete() closes and
        // persists this measurement.
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, mode);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND, "starting transaction refund using process RefundTransactionProcess");

        // Balanced by the decrement in releaseRefundResources() when complete() runs.
        processTracker.incrementNonCardProcessOngoing();
        // The listener is registered before the request is sent; a callback that arrived before
        // registration would never reach this process.
        provider.addTransactionRefundListener(refundListener);
        executeRefund();
    }

    private void executeRefund() {
        detailsManager.updateStateForTypeAndWorkflow(ProcessStateMapper.getTransactionState(TransactionProcessDetailsStateDetails.PROCESSING),
                                                     TransactionProcessDetailsStateDetails.PROCESSING,
                                                     TransactionType.REFUND,
                                                     getWorkflow());

        // Only ONLINE sends the online request; every other mode goes to the offline refund.
        if (mode == TransactionMode.ONLINE) {
            provider.refundTransaction(parameters);
        } else {
            provider.refundTransactionOffline(parameters);
        }
    }

    private void releaseRefundResources() {
        provider.removeTransactionRefundListener(refundListener);
        processTracker.decrementNonCardProcessOngoing();
    }

    /**
     * Prefers the workflow of the returned DefaultTransaction, then the one in the parameters, and
     * returns null if neither has one. Before an approval the transaction is null, so the
     * parameters decide.
     */
    private TransactionWorkflowType getWorkflow() {
        TransactionWorkflowType result = null;

        if (transaction != null &&
            transaction instanceof DefaultTransaction &&
            ((DefaultTransaction) transaction).getWorkflow() != null) {
            result = ((DefaultTransaction) transaction).getWorkflow();
        } else if (parameters != null && parameters.getWorkflow() != null) {
            result = parameters.getWorkflow();
        }

        return result;
    }

    /**
     * Runs once per matching callback. The completed event is dispatched before the listener is
     * removed and the tracker is decremented.
     */
    protected void complete() {
        if (transaction != null) {
            profiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND,
                                    "completed transaction with result " +
                                    transaction.getStatus());
        } else {
            profiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "completed without transaction");
        }

        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        detailsManager.dispatchCompletedEvent();
        releaseRefundResources();
    }
}
