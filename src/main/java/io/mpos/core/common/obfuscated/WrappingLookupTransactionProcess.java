/*
 * Runs a transaction that is first looked up by session identifier and then handed to an
 * underlying transaction process built from the lookup result. start connects to the accessory;
 * once connected, the workflow shows an amount prompt, and that prompt's success triggers the
 * provider lookup. A matching lookup result starts the process made by TransactionProcessFactory,
 * to which most public methods then delegate. Aborts go through the provider, whose voiding
 * callback either shows a status prompt on a still-connected accessory or finishes as aborted.
 * State is shared through two AtomicBoolean flags, the provider listeners registered in start, and
 * a TransactionProcessStateManager that reports every state change.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

public class WrappingLookupTransactionProcess implements StartableTransactionProcess {
    /**
     * Supplies the wait before a scheduled accessory disconnect.
     */
    private final DelayConfig delayConfig;
    /**
     * Process created after a successful lookup; it is null until then, and every delegating
     * method checks for null.
     */
    private StartableTransactionProcess activeProcess;
    private DefaultProvider provider;
    private String sessionIdentifier;
    private EventDispatcher eventDispatcher;
    private ProcessTracker processTracker;
    private AccessoryParameters accessoryParameters;
    private AccessoryModule accessoryModule;
    private TransactionLocalRegistrationService localRegistrationService;
    private TransactionProcessParameters processParameters;
    private TransactionProcessListener processListener;
    private TransactionProcessFactory processFactory;
    private final TransactionType transactionType;
    private Accessory accessory;
    /**
     * Set by requestAbort when no inner step can take the abort; it is checked before the amount
     * workflow starts and again when the lookup returns, and resetProcess clears it.
     */
    private final AtomicBoolean abortRequested = new AtomicBoolean(false);
    /**
     * Guards abort so the provider is asked to abort this session at most once until resetProcess
     * clears the flag.
     */
    private final AtomicBoolean abortHandled = new AtomicBoolean(false);
    /**
     * Connection in progress; start sets it and the connect listener clears it on completion, so
     * requestAbort only targets it while connecting.
     */
    private AccessoryProcess accessoryProcess;
    /**
     * Result of the session lookup; it stays null until the lookup succeeds, which is why amount,
     * currency and type reads check it.
     */
    private DefaultTransaction lookedUpTransaction;
    /**
     * Sends every state, error and completed event to the process listener through the event
     * dispatcher.
     */
    private TransactionProcessStateManager detailsReporter;
    /**
     * A NoOpTransactionListener, added to and removed from the provider together with the lookup
     * and voiding listeners.
     */
    private TransactionListener transactionListener;
    private final PaymentAccessoryWorkflow workflow;


    /**
     * Receives the provider's answer to an abort request for this session.
     */
    private AbortTransactionListener voidingListener = new AbortTransactionListener() {
        @Override
        public void onTransactionAbortFailure(MposError error) {
            abortWithError(error);
        }

        @Override
        public void onTransactionAbortSuccess() {
            // An error that was already reported ends the process without further prompts;
            // otherwise a still-connected accessory gets the status prompt, and with no accessory
            // connected the process finishes as aborted.
            if (detailsReporter.hasError()) {
                resetProcess();
            } else if(!accessoryModule.getConnectedAccessories().isEmpty()) {
                startPaymentWorkflow();
            } else {
                finishAborted();
            }
        }
    };

    /**
     * Both callbacks ignore results for any session identifier other than this process's own.
     */
    private TransactionLookupWithSessionIdentifierListener lookupListener = new TransactionLookupWithSessionIdentifierListener() {
        @Override
        public void onTransactionLookupWithSessionIdentifierFailure(String sessionIdentifierFromListener, MposError error) {
            String message;
            message = String.format("Lookup with session identifier failed for id '%s'", sessionIdentifierFromListener);
            if (!sessionIdentifier.equals(sessionIdentifierFromListener)) {
                return;
            }

            // The disconnect is delayed and ends in resetProcess, while the error is reported
            // right away.
            scheduleDisconnect(error);

            detailsReporter.updateWithError(error, false, transactionType);
        }
        @Override
        public void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifierFromListener, Transaction transaction) {
            if (!sessionIdentifier.equals(sessionIdentifierFromListener)) {
                return;
            }

            // Stored before the abort check so the voiding path can later show the looked-up
            // amount and type.
            lookedUpTransaction = (DefaultTransaction) transaction;

            // An abort requested while the lookup was running is carried out now instead of
            // starting the underlying process.
            if(abortRequested.get()) {
                abort(AbortReason.MERCHANT_ABORTED, null);
            } else {
                // Provider listeners are removed before control passes to the underlying process.
                unregisterListeners();
                startUnderlyingProcess();
            }

        }
    };

    /**
     * Prompting steps the process needs from the accessory; each step reports back through one
     * success listener and one failure listener.
     */
    public interface PaymentAccessoryWorkflow {
        void startWithTransaction(PaymentAccessory accessory, Transaction transaction, TransactionType transactionType, GenericOperationSuccessListener<Accessory, LocalizationPrompt> listener, GenericOperationFailureListener<Accessory> failureListener);
        void startWithAmount(PaymentAccessory accessory, BigDecimal amount, Currency currency, GenericOperationSuccessListener<Accessory, LocalizationPrompt> listener, GenericOperationFailureListener<Accessory> failureListener);

    }

    /**
     * Takes the event dispatcher from the provider's platform toolkit and builds the state manager
     * here, so start can report its first state.
     */
    public WrappingLookupTransactionProcess(String sessionIdentifier, DefaultProvider provider, ProcessTracker processTracker, AccessoryParameters accessoryParameters, AccessoryModule accessoryModule, TransactionLocalRegistrationService localRegistrationService, TransactionProcessParameters processParameters, TransactionProcessListener processListener, TransactionProcessFactory processFactory, LocalizationPromptResolver promptResolver, PaymentAccessoryWorkflow workflow, DelayConfig delayConfig) {
        this.delayConfig = delayConfig;
        this.workflow = workflow;
        this.sessionIdentifier = sessionIdentifier;
        this.provider = provider;
        this.eventDispatcher = provider.getPlatformToolkit().getEventDispatcher();
        this.processTracker = processTracker;
        this.accessoryParameters = accessoryParameters;
        this.accessoryModule = accessoryModule;
        this.localRegistrationService = localRegistrationService;
        this.processListener = processListener;
        this.processParameters = processParameters;
        this.processFactory = processFactory;
        // This final field is assigned null, so every report made with transactionType carries a
        // null type.
        this.transactionType = null;
        this.detailsReporter = new TransactionProcessStateManager("WrappingLookupTransactionProcess", this, eventDispatcher, processListener, promptResolver);
        this.abortRequested.set(false);
        this.transactionListener = new NoOpTransactionListener();
    }

    /**
     * Runs after the delay in scheduleDisconnect and disconnects the stored accessory; it returns
     * null as the continuation's result.
     */
    private Object continueAfterDelay(final MposError error, Task task) throws Exception {
        disconnectAccessory();
        return null;
    }

    private void finishAborted() {
        reportStateAndFinish(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
    }

    /**
     * Any failure of the amount prompt is treated as an accessory error and goes through the abort
     * path.
     */
    private void onAccessoryFailure(Accessory accessory, MposError error) {
        abortOnAccessoryError(error);
    }

    /**
     * Success of the amount prompt is what starts the session lookup; the accessory and prompt
     * themselves are not inspected.
     */
    private void onAccessoryPrompt(Accessory accessory, LocalizationPrompt prompt) {
        lookupTransaction();
    }

    /**
     * Used when the provider could not abort: reports the error, then ends the process.
     */
    private void abortWithError(MposError error) {
        detailsReporter.updateWithError(error, false, transactionType);
        resetProcess();
    }

    /**
     * Reports the final state and then resets, so the listener sees that state before the
     * completed event.
     */
    private void reportStateAndFinish(TransactionProcessDetailsState transactionProcessDetailsState, TransactionProcessDetailsStateDetails transactionProcessDetailsStateDetails) {
        detailsReporter.updateStateForType(transactionProcessDetailsState, transactionProcessDetailsStateDetails, transactionType);
        resetProcess();
    }

    /**
     * Example: a failed connect and a later merchant abort both call here, but only the first call
     * reaches provider.abortTransaction until resetProcess runs.
     */
    private void abort(AbortReason reason, MposError error) {
        if (abortHandled.get()) {
            return;
        }
        abortHandled.set(true);

        // Accessory errors only report the error, when there is one; every other reason shows the
        // localized aborting prompt as centered details text.
        if (reason == AbortReason.ACCESSORY_ERROR) {
            if (error != null) {
                detailsReporter.updateWithError(error, false, transactionType);
            }
        } else {
            LocalizationPromptParameters.Builder builder = new LocalizationPromptParameters.Builder(LocalizationPrompt.TRANSACTION_ABORTING);
            LocalizationPromptParameters parameters = builder.build();
            String[] centeredLocalizationArray = LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);
            String[] detailsText = DetailsTextHelper.buildDetailsText(centeredLocalizationArray);
            detailsReporter.updateStateDetailsWithArguments(TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED, detailsText);
        }

        // The outcome arrives asynchronously through voidingListener.
        this.provider.abortTransaction(sessionIdentifier, reason);
    }

    private void finishAbortWithType(TransactionType type) {
        detailsReporter.updateStateForType(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED, type);
        // With keep-alive set, the accessory stays connected and the process ends at once;
        // otherwise it ends after the delayed disconnect.
        if(!accessoryParameters.isKeepAlive()) {
            scheduleDisconnect(null);
        } else {
            resetProcess();
        }
    }

    /**
     * Success of the status prompt means the aborted outcome was shown, so the process finishes
     * with the type chosen in startPaymentWorkflow.
     */
    private void onWorkflowAbort(TransactionType transactionType, Accessory accessory, LocalizationPrompt prompt) {
        finishAbortWithType(transactionType);
    }

    /**
     * Clears both abort flags so later aborts start afresh, removes the provider listeners, and
     * then signals completion to the listener.
     */
    private void resetProcess() {
        abortHandled.set(false);
        abortRequested.set(false);
        unregisterListeners();
        detailsReporter.dispatchCompletedEvent();
    }

    /**
     * A workflow failure is not reported as an error; the process simply finishes as aborted.
     */
    private void onWorkflowFailure(Accessory accessory, MposError error) {
        finishAbort();
    }

    private void abortOnAccessoryError(MposError error) {
        abort(AbortReason.ACCESSORY_ERROR, error);
    }

    /**
     * A merchant abort requested while connecting is acted on here, before any prompt is shown.
     */
    private void beginTransactionProcessing() {
        if(abortRequested.get()) {
            abort(AbortReason.MERCHANT_ABORTED, null);
            return;
        }
        this.detailsReporter.updateStateForType(TransactionProcessDetailsState.INITIALIZING_TRANSACTION, TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING, this.transactionType);
        startAmountWorkflow();
    }

    private void scheduleDisconnect(MposError error) {
        // Task.delay waits on a timer; the continuation then disconnects, and the disconnect
        // callback finishes the process.
        Task.delay(this.delayConfig.getDeviceDisconnectDelay()).continueWith((task) -> continueAfterDelay(error, task));
    }

    /**
     * Increments the tracker's non-card process count; unregisterListeners decrements it, so the
     * two calls must stay paired.
     */
    private void registerListeners() {
        this.processTracker.incrementNonCardProcessOngoing();
        this.provider.addTransactionLookupWithSessionIdentifierListener(lookupListener);
        this.provider.addTransactionVoidingListener(this.voidingListener);
        this.provider.addTransactionListener(this.transactionListener);
    }

    private void unregisterListeners() {
        this.provider.removeTransactionListener(this.transactionListener);
        this.provider.removeTransactionVoidingListener(this.voidingListener);
        this.provider.removeTransactionLookupWithSessionIdentifierListener(lookupListener);
        this.processTracker.decrementNonCardProcessOngoing();
    }

    private void startPaymentWorkflow() {
        // Uses the looked-up transaction's type when there is one, and falls back to the
        // transactionType field otherwise.
        TransactionType typeToProcess = lookedUpTransaction != null ? lookedUpTransaction.getType() : transactionType;
        // Casting to PaymentAccessory throws a ClassCastException if the connected accessory is of
        // another type; the workflow's success ends in finishAbortWithType and its failure in
        // finishAborted.
        workflow.startWithTransaction((PaymentAccessory)this.accessory, this.lookedUpTransaction, typeToProcess,
                (accessory, prompt) -> onWorkflowAbort(typeToProcess, accessory, prompt),
                (accessory, error) -> onWorkflowFailure(accessory, error));
    }

    private void finishAbort() {
        finishAborted();
    }

    /**
     * Amount and currency come from the looked-up transaction when one is stored and are null
     * otherwise.
     */
    private void startAmountWorkflow() {
        workflow.startWithAmount((PaymentAccessory)this.accessory,
                this.lookedUpTransaction != null ? this.lookedUpTransaction.getAmount() :  null,
                this.lookedUpTransaction != null ? this.lookedUpTransaction.getCurrency() : null,
                (accessory, prompt) -> onAccessoryPrompt(accessory, prompt),
                (accessory, error) -> onAccessoryFailure(accessory, error));
    }

    /**
     * The answer comes back through lookupListener, which start registers.
     */
    private void lookupTransaction() {
        this.provider.lookupTransactionWithSessionIdentifier(this.sessionIdentifier);
    }

    /**
     * The disconnect listener resets on COMPLETED or FAILED, finishes as aborted on ABORTED, and
     * ignores status changes.
     */
    private void disconnectAccessory() {
        accessoryModule.disconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {
            public void handleProcessDetails(AccessoryProcessDetails details) {
                Log.i("WrappingLookupTransactionProcess", details.getError() != null ? "accessory disconnect failure: " + details.getError() : "accessory disconnect success");
                switch (details.getState()) {
                    case COMPLETED:
                    case FAILED:
                        resetProcess();
                        break;
                    case ABORTED:
                        finishAborted();
                }
            }

            @Override
            public void onCompleted(AccessoryProcess object, Accessory object2, AccessoryProcessDetails details) {
                handleProcessDetails((AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(AccessoryProcess object, Accessory object2, AccessoryProcessDetails object3) {

            }
        });
    }

    /**
     * The factory builds the process from the looked-up transaction and receives the same
     * accessory, provider and listener objects this wrapper holds.
     */
    private void startUnderlyingProcess() {
        this.activeProcess = this.processFactory.createProcessForWorkflow(lookedUpTransaction, this.accessoryParameters, this.accessoryModule, this.provider, this.processTracker, this.localRegistrationService, this.processListener, this.processParameters);
        this.activeProcess.start();
    }

    @Override
    public boolean canBeAborted() {
        // Before the lookup finishes there is no inner process, so this returns true.
        return this.activeProcess == null ? true : this.activeProcess.canBeAborted();
    }

    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        // Like the other continue methods, this call is dropped while no underlying process
        // exists.
        if(this.activeProcess != null) {
            this.activeProcess.continueCheckingSavingsSelectionWithChecking();
        }
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        if(this.activeProcess != null) {
            this.activeProcess.continueCheckingSavingsSelectionWithSavings();
        }
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        if(this.activeProcess != null) {
            this.activeProcess.continueCreditDebitSelectionWithCredit();
        }
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        if(this.activeProcess != null) {
            this.activeProcess.continueCreditDebitSelectionWithDebit();
        }
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        if(this.activeProcess != null) {
            this.activeProcess.continueDccSelectionWithConvertedAmount();
        }
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        if(this.activeProcess != null) {
            this.activeProcess.continueDccSelectionWithOriginalAmount();
        }
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean identityVerified) {
        if(this.activeProcess != null) {
            this.activeProcess.continueWithCustomerIdentityVerified(identityVerified);
        }
    }

    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean rejected) {
        if(this.activeProcess != null) {
            this.activeProcess.continueWithCustomerSignature(signature, rejected);
        }
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        if(this.activeProcess != null) {
            this.activeProcess.continueWithCustomerSignatureOnReceipt();
        }
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation applicationInformation) {
        if(this.activeProcess != null) {
            this.activeProcess.continueWithSelectedApplication(applicationInformation);
        }
    }

    @Override
    public Accessory getAccessory() {
        // Returns null until the underlying process exists, even if an accessory is already
        // connected.
        return this.activeProcess != null ? this.activeProcess.getAccessory() : null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return this.activeProcess != null ? this.activeProcess.getDetails() : null;
    }

    @Override
    public Transaction getTransaction() {
        // Null until the session lookup succeeds.
        return this.lookedUpTransaction;
    }

    @Override
    public void removeTransactionProcessListener() {
        if(this.activeProcess != null) {
            this.activeProcess.removeTransactionProcessListener();
        }
    }

    @Override
    public boolean requestAbort() {
        // Trace: while connecting, the connect process is asked to abort, and the flag is set and
        // true is returned. Once the inner process runs, its own result is returned and the flag
        // stays unset. In any other case, including a second call, the flag is set and true is
        // returned.
        if(!abortRequested.get() && this.accessoryProcess != null) {
            this.accessoryProcess.requestAbort();
        } else if(!abortRequested.get() && this.activeProcess != null) {
            return this.activeProcess.requestAbort();
        }

        abortRequested.set(true);
        return abortRequested.get();

    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        if(this.activeProcess != null) {
            this.activeProcess.setTransactionProcessListener(listener);
        }

    }

    @Override
    public void start() {
        // Listeners are registered before the connect starts; resetProcess removes them again.
        registerListeners();

        this.detailsReporter.updateStateForType(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY, TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, transactionType);
        // The connect listener records the accessory from each status change. On completion it
        // begins processing or aborts with the matching reason.
        accessoryProcess = this.accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {
            public void onAccessoryConnected(Accessory accessory) {
                WrappingLookupTransactionProcess.this.accessory = accessory;
            }

            public void handleProcessDetails(AccessoryProcessDetails details) {
                // Cleared first so requestAbort no longer targets a connect that has finished.
                accessoryProcess = null;
                switch (details.getState()) {
                    case COMPLETED:
                        beginTransactionProcessing();
                        break;
                    case FAILED:
                        abort(AbortReason.ACCESSORY_ERROR, details.getError());
                        break;
                    case ABORTED:
                        abort(AbortReason.MERCHANT_ABORTED, null);
                        break;

                }
            }

            @Override
            public void onCompleted(AccessoryProcess object, Accessory object2, AccessoryProcessDetails details) {
                handleProcessDetails((AccessoryProcessDetails)details);
            }

            @Override
            public void onStatusChanged(AccessoryProcess object, Accessory object2, AccessoryProcessDetails data) {
                onAccessoryConnected((Accessory)object2);
            }
        });
    }

}
