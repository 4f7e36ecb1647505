/*
 * Performs a tip adjustment on an earlier transaction through the provider and reports progress
 * through a TransactionProcessStateManager. The constructor validates the parameters with
 * checkParameters and records INITIALIZED. start() counts the process in the ProcessTracker,
 * registers the listener and sends the request; the matching callback sets APPROVED or an error
 * and calls complete(), which dispatches the completed event and then releases the listener and
 * the tracker count. The provider-facing steps are protected hooks, so a subclass can reuse this
 * flow for a different provider call. None of the card-interaction continue methods apply, so each
 * throws.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class TipAdjustTransactionProcess implements StartableTransactionProcess {

    private TransactionParameters parameters;

    /**
     * Holds the process details and listener; updates are delivered through the platform event
     * dispatcher.
     */
    private TransactionProcessStateManager detailsManager;

    /**
     * Null until a matching approval arrives.
     */
    private Transaction transaction;

    private Provider provider;

    private final ProcessTracker processTracker;
    private final Profiler profiler;

    /**
     * Protected so the hooks below, or a subclass, can register and remove this same instance.
     * Both callbacks match their request by comparing the whole parameters object.
     */
    protected TipAdjustTransactionListener tipAdjustListener = new TipAdjustTransactionListener() {

        @Override
        public void onTipAdjustTransactionApproved(TransactionParameters requestedTransactionParameters, Transaction transactionObject) {
            if (parameters.equals(requestedTransactionParameters)) {
                // Stored before complete() runs, so the profiler message includes the transaction
                // status.
                transaction = transactionObject;

                detailsManager.setTransaction(transactionObject);
                detailsManager.updateStateDetailsForType(TransactionProcessDetailsStateDetails.APPROVED, TransactionTypeResolver.getTransactionType(parameters));

                complete();
            }
        }

        @Override
        public void onTipAdjustTransactionFailure(TransactionParameters requestedTransactionParameters, MposError error) {
            if (parameters.equals(requestedTransactionParameters)) {
                // The error decides whether the failure is marked recoverable.
                boolean recoverable = ErrorStatusMapper.isRecoverable(error);
                detailsManager.updateWithError(error, recoverable, TransactionTypeResolver.getTransactionType(parameters));

                complete();
            }
        }

    };

    /**
     * The fields are assigned before checkParameters runs, because it reads this.parameters.
     */
    public TipAdjustTransactionProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener, LocalizationPromptResolver promptResolver, Profiler profiler) {
        this.provider = provider;
        this.processTracker = processTracker;
        this.parameters = parameters;
        this.profiler = profiler;

        checkParameters(parameters);

        if (this.provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        // A provider that is not a DefaultProvider fails here with ClassCastException.
        EventDispatcher eventDispatcher = ((DefaultProvider) this.provider).getPlatformToolkit().getEventDispatcher();
        detailsManager = new TransactionProcessStateManager("TipAdjustTxProcess", this, eventDispatcher, listener, promptResolver);
        detailsManager.updateStateDetailsForType(TransactionProcessDetailsStateDetails.INITIALIZED, TransactionTypeResolver.getTransactionType(parameters));
    }

    /**
     * Convenience form that builds the default prompt resolver on the shared LocalizationServer
     * instance.
     */
    public TipAdjustTransactionProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener listener, Profiler profiler) {
        this(provider, processTracker, parameters, listener, new DefaultLocalizationPromptResolver(LocalizationServer.getInstance()), profiler);
    }

    /**
     * Runs in the constructor, before the provider check. A process that runs like this one on
     * other provider calls (CaptureTransactionProcess) overrides it and the three provider hooks.
     */
    protected void checkParameters(TransactionParameters parameters) {
        // Needs a referenced transaction, an amount for the tip and a currency. The argument and
        // this.parameters are the same object here, since the field is set before the call. An
        // override runs before a subclass's own field initializers, so it can rely only on its
        // argument and the fields set above.
        if (parameters.getReferencedTransactionIdentifier() == null || this.parameters.getAmount() == null || this.parameters.getCurrency() == null) {
            throw new IllegalArgumentException("Tip Adjust transaction process requires TransactionParameters with a referenced transaction, tip amount and currency");
        }
    }

    /**
     * A tip adjustment cannot be aborted; requestAbort() below always returns false.
     */
    @Override
    public boolean canBeAborted() {
        return false;
    }

    /**
     * From here through continueWithSelectedApplication, every continue method belongs to a
     * card-reading flow. Each throws MposRuntimeException with PARAMETER_INVALID, so callers must
     * not invoke them on this process.
     */
    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueCheckingSavingsSelectionWithChecking() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueCheckingSavingsSelectionWithSavings() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueCreditDebitSelectionWithCredit() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueCreditDebitSelectionWithDebit() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueDccSelectionWithConverted() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueDccSelectionWithOriginal() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean verified) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithCustomerIdentityVerified() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean signatureCorrect) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithCustomerSignature() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithCustomerSignatureOnReceipt() should not be called in TipAdjustTransactionProcess.");
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation application) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithSelectedApplication() should not be called in TipAdjustTransactionProcess.");
    }

    /**
     * No accessory takes part in this process.
     */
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
    public void setTransactionProcessListener(TransactionProcessListener processListener) {
        detailsManager.setListener(processListener);
    }

    @Override
    public void start() {
        // Resetting before beginMeasurement means complete() ends and persists this measurement.
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "starting transaction capture using process TipAdjustTransactionProcess");

        // Balanced by the decrement in releaseTipAdjustResources(); the listener is registered
        // before the request so an early callback is not missed.
        processTracker.incrementNonCardProcessOngoing();
        addProviderListener();
        executeTipAdjust();
    }

    private void executeTipAdjust() {
        // PROCESSING is published before the request goes out, so listeners see it before any
        // result.
        detailsManager.updateStateDetailsForType(TransactionProcessDetailsStateDetails.PROCESSING, TransactionTypeResolver.getTransactionType(parameters));
        sendProviderRequest();
    }

    private void releaseTipAdjustResources() {
        removeProviderListener();
        processTracker.decrementNonCardProcessOngoing();
    }

    /**
     * The three provider hooks must be overridden together so that the listener added is the same
     * one removed and the one that receives the request's callbacks.
     */
    protected void addProviderListener() {
        provider.addTipAdjustTransactionListener(tipAdjustListener);
    }

    protected void sendProviderRequest() {
        provider.tipAdjustTransaction(parameters);
    }

    protected void removeProviderListener() {
        provider.removeTipAdjustTransactionListener(tipAdjustListener);
    }

    /**
     * Called once per matching callback. The completed event is dispatched before the listener is
     * removed and the tracker is decremented.
     */
    protected void complete() {
        String message = transaction != null
                         ? "completed transaction with result " + ": " + transaction.getStatus()
                         : "completed without transaction";
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, message);

        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        detailsManager.dispatchCompletedEvent();
        releaseTipAdjustResources();
    }
}
