/*
 * Runs one card-present payment from connection to completion. start() connects to an accessory
 * and runs the configured preparation steps. It then gets a transaction in one of three ways: the
 * one passed in, a lookup by session identifier, or an online or offline registration. After
 * updating the accessory it hands the transaction to the provider. The provider reports progress
 * through the listener interfaces this object registers at construction, and each callback turns
 * that progress into state reported through the TransactionProcessStateManager. The flags
 * canAbort, abortRequested, abortCompleted, disconnecting and notYetStarted are shared by all
 * stages, so an abort request is honoured by whichever stage runs next. Completion runs through
 * finish(), reached directly or after scheduleDisconnect(), which reports the result and
 * unregisters the listeners.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.displayupdate.DefaultDisplayUpdateSupportFactory;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.displayupdate.PINDisplayUpdateSupport;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionsupport.DefaultTransactionActionSupportFactory;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.BaseTransactionProcessListener;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingProcessStepParameters;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.DccSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One object both receives provider events and takes the caller's decisions (abort, continue with
 * a selection or signature). It adds itself to the provider in the constructor and removes itself
 * in finish(), so it hears provider events only between those two points.
 */
public class CardPresentTransactionProcess implements AccessoryComponentListener, ProviderComponentListener, TransactionListener, TransactionLookupWithSessionIdentifierListener, TransactionRegisterListener, StartableTransactionProcess {

    /***************** attributes *****************/

    private static final String TAG = "CardPresentTransactionProcess";

    /**
     * start() begins a TRANSACTION_PROVIDER_TRANSACTION_PROCESS measurement and finish() ends and
     * persists it, so each run gives one timed entry.
     */
    protected final Profiler profiler;

    /**
     * Taken from the provider's platform toolkit in the constructor. Listener callbacks for
     * required actions and registration are fired through it instead of being called inside the
     * provider callback.
     */
    protected EventDispatcher eventDispatcher;

    /**
     * Supplies the delay used by scheduleDisconnect for accessories that are not Android-embedded.
     */
    private final DelayConfig delayConfig;
    /**
     * Follows the transaction state through updateAbortableState and is forced to false by a PIN
     * display update. Together with abortRequested it decides what requestAbort and canBeAborted
     * return.
     */
    private boolean canAbort = true;
    /**
     * Set once by requestAbort and never cleared. The stage checkpoints (after connecting, after
     * preparation, after registration, before the accessory update) test it and turn into
     * completeAbort instead of going on.
     */
    private boolean abortRequested = false;
    /**
     * Makes completeAbort report ABORTED and run its callback at most once, even when more than
     * one checkpoint sees the abort request.
     */
    private boolean abortCompleted = false;
    /**
     * Never reset. Once scheduleDisconnect has scheduled a disconnect, any later call returns
     * early, so the disconnect is scheduled only once per process.
     */
    private boolean disconnecting = false;
    /**
     * Chooses online or offline registration and accessory update. It is also passed to the
     * profiler reset in start().
     */
    private TransactionMode transactionMode = TransactionMode.ONLINE;
    // current step attributes
    protected Transaction transaction;
    /**
     * Kept so requestAbort can cancel the preparation steps while the reported state is PREPARING.
     */
    private ProcessStepsRunner preparationProcess;
    /**
     * Handle of the connection attempt. requestAbort aborts it while it reports canBeAborted.
     */
    private AccessoryProcess connectProcess;
    /**
     * Handle of the accessory update. requestAbort aborts it only while the details read
     * CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE.
     */
    private AccessoryProcess updateProcess;
    /**
     * Filled from the steps once preparation completes, and set on the transaction in
     * onTransactionRegisterSuccess. A transaction that is passed in or looked up does not get it
     * here.
     */
    private TippingParameters tippingParameters;

    /**
     * Never null after construction: a default built from an empty Builder replaces a missing
     * value.
     */
    protected TransactionProcessParameters processParameters;
    /**
     * Built anew as DefaultTransactionParameters from the caller's value. It stays null when none
     * is passed, and that null is what TransactionTypeResolver and registration then receive.
     */
    protected TransactionParameters transactionParameters;
    /**
     * Holds the current TransactionProcessDetails and forwards state, arguments, errors and
     * completion to the listener. Every report from this class goes through it.
     */
    protected TransactionProcessStateManager detailsNotifier;
    /**
     * When no transaction is passed in, a non-null identifier makes the process look the
     * transaction up. It also filters lookup callbacks and is used in abortAndFinish to abort on
     * the provider side.
     */
    protected String sessionIdentifier;
    /**
     * True until startTransaction hands the transaction to the provider. Abort result callbacks
     * force a disconnect only while it is still true.
     */
    private boolean notYetStarted = true;
    /**
     * Used to connect, to check whether a connection already exists, and for the keep-alive test
     * in scheduleDisconnect.
     */
    protected AccessoryParameters accessoryParameters;
    protected TransactionProcessListener listener;
    protected DefaultProvider provider;
    private DefaultAccessoryModule accessoryModule;
    /**
     * Set only when a connection succeeds and cleared in finish(). scheduleDisconnect treats null
     * as "nothing connected" and returns.
     */
    protected Accessory accessory;
    /**
     * Told about PIN entry status and digits from display updates, and about every reported
     * transaction state change.
     */
    private DefaultAccessibilityModule accessibilityModule;
    /**
     * Marked ongoing in start() and not ongoing in finish().
     */
    private ProcessTracker processTracker;

    /***************** creation and initialization *****************/


    public CardPresentTransactionProcess(Provider provider, TransactionMode mode, AccessoryModule accessoryModule, DefaultAccessibilityModule accessibilityModule,
                                         ProcessTracker processTracker, TransactionParameters transactionParameters, AccessoryParameters accessoryParameters,
                                         TransactionProcessParameters processParameters, TransactionProcessListener listener, String sessionIdentifier, Transaction tx,
                                         DelayConfig delayConfig, Profiler profiler) {
        // Fields are assigned before the provider check below. A null provider makes the
        // constructor throw IllegalStateException, which leaves no usable instance.
        this.profiler = profiler;
        this.delayConfig = delayConfig;
        this.transactionMode = mode;
        // The cast requires a DefaultAccessoryModule; any other AccessoryModule implementation
        // fails here with ClassCastException.
        this.accessoryModule = (DefaultAccessoryModule) accessoryModule;
        this.accessibilityModule = accessibilityModule;
        this.processTracker = processTracker;
        this.listener = listener;
        this.sessionIdentifier = sessionIdentifier;
        // A non-null tx makes proceedAfterPreparation skip both the lookup and the registration.
        if (tx != null) {
            this.transaction = tx;
        }
        if (processParameters != null) {
            this.processParameters = processParameters;
        } else {
            // default
            this.processParameters = new TransactionProcessParameters.Builder().build();
        }
        // A null provider passes the cast and is rejected on the next line. A provider that is not
        // a DefaultProvider fails the cast instead.
        this.provider = (DefaultProvider) provider;
        if (this.provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }
        // Has to come after the null check because it dereferences the provider.
        this.eventDispatcher = this.provider.getPlatformToolkit().getEventDispatcher();
        if (transactionParameters != null) {
            this.transactionParameters = new DefaultTransactionParameters(transactionParameters);
        }
        if (accessoryParameters != null) {
            this.accessoryParameters = accessoryParameters;
        }
        // The manager keeps the listener given here. Later listener changes reach it only through
        // setTransactionProcessListener or removeTransactionProcessListener.
        this.detailsNotifier = new TransactionProcessStateManager(TAG, this, eventDispatcher, this.listener);
        // The first report is INITIALIZED, typed from the copied parameters (null when none were
        // given).
        detailsNotifier.updateStateDetailsForType(TransactionProcessDetailsStateDetails.INITIALIZED, TransactionTypeResolver.getTransactionType(this.transactionParameters));

        // Registering in the constructor means provider events can arrive before start(). Only the
        // lookup and abort-result callbacks compare against this process's session identifier or
        // transaction. The others act on any event delivered.
        this.addListeners();
    }

    /***************** private methods *****************/


    private void updateAbortableState(TransactionState value) {
        // Derives abortability from the transaction state. Waiting for a customer choice, for
        // signature or identification, for the card or card data, or idle can be aborted. Unknown,
        // card removal, card identification, amount confirmation, PIN, execution, completion and
        // ended cannot.
        boolean newAbortableState;
        switch (value) {
            // abortable
            case AWAITING_SIGNATURE:
            case AWAITING_IDENTIFICATION:
            case AWAITING_CREDIT_DEBIT_SELECTION:
            case AWAITING_CHECKING_SAVINGS_SELECTION:
            case AWAITING_APPLICATION_SELECTION:
            case AWAITING_DCC_SELECTION:
            case IDLE:
            case AWAITING_CARD:
            case AWAITING_CARD_DATA_INPUT:
                newAbortableState = true;
                break;
            // non abortable
            case UNKNOWN:
            case AWAITING_CARD_REMOVAL:
            case AWAITING_CARD_IDENTIFICATION:
            case AWAITING_AMOUNT_CONFIRMATION:
            case AWAITING_PIN:
            case AWAITING_EXECUTION:
            case AWAITING_COMPLETION:
            case ENDED:
                newAbortableState = false;
                break;
            // States not listed here, such as AWAITING_ORDER_TYPE_INPUT or AWAITING_ADDRESS_INPUT,
            // return early and leave canAbort at its previous value.
            default:
                return;
        }
        canAbort = newAbortableState;
    }

    /**
     * Turns a provider-requested action into the matching listener callback; it runs on the event
     * dispatcher. The caller answers through the continue… methods below, which send a response to
     * provider.continueTransaction.
     */
    private void handleTransactionAction(final TransactionAction action,
                                         final Transaction transaction, final TransactionActionSupport actionSupport) {

        switch (action) {
            case CUSTOMER_SIGNATURE:
                listener.onCustomerSignatureRequired(this, transaction);
                break;
            case CUSTOMER_IDENTIFICATION:
                listener.onCustomerVerificationRequired(this, transaction);
                break;
            // The generic support object is converted by the factory into an application-selection
            // view so the candidate applications can be given to the listener.
            case APPLICATION_SELECTION: {
                ApplicationSelectionTransactionActionSupport support = new DefaultTransactionActionSupportFactory().createApplications(action, actionSupport);
                listener.onApplicationSelectionRequired(this, transaction, support.getApplications());
                break;
            }
            case CREDIT_DEBIT_SELECTION:
                // Only a BaseTransactionProcessListener has a credit/debit callback. Other
                // listener types are not told about this action.
                if (this.listener instanceof BaseTransactionProcessListener) {
                    ((BaseTransactionProcessListener) listener).onCreditDebitSelectionRequired(this, transaction);
                }
                break;
            case DCC_SELECTION: {
                DccSelectionTransactionActionSupport support = new DefaultTransactionActionSupportFactory().createDcc(action, actionSupport);
                listener.onDccSelectionRequired(this, transaction, support.getDccInformation());
                break;
            }
            case ACCOUNT_SELECTION:
                listener.onCheckingSavingsSelectionRequired(this, transaction);
                break;
            // Any other action is only logged as a warning.
            default:
                Log.w(TAG, "Action ignored: " + action);
        }
    }

    /**
     * Listener notifications triggered by provider callbacks are handed to the platform
     * EventDispatcher through this method.
     */
    private void runOnEventDispatcher(Runnable runnable) {
        eventDispatcher.fire(runnable);
    }

    /**
     * Used by the abort path. byUs true comes from aborts noticed after connecting, which go
     * through the disconnect. False comes from a cancelled connect, where no accessory was stored,
     * so finish() is called directly.
     */
    private void finishOrDisconnect(boolean scheduleDisconnect) {
        if (scheduleDisconnect) {
            scheduleDisconnect();
        } else {
            finish();
        }
    }

    /***************** AccessoryComponentListener implementations *****************/

    public void onAccessoryBatteryEvent(Accessory accessory, AccessoryBatteryState state,
                                        int batteryLevel) {
    }

    /**
     * Accessory state, key and card events, like the battery events above, do not change this
     * process.
     */
    @Override
    public void onAccessoryStateChange(Accessory accessory, AccessoryState state) {
    }

    @Override
    public void onAccessoryKeyEvent(Accessory accessory, AccessoryKeyEvent keyEvent) {
    }

    @Override
    public void onAccessoryCardEvent(Accessory accessory, AccessoryCardEvent event) {
    }

    /**
     * Turns accessory display text into process state details. It starts from the current details,
     * so a plain text update keeps the current stage and only replaces the message.
     */
    @Override
    public void onDisplayUpdate(String[] messageArray, DisplayUpdateType displayType,
                                final DisplayUpdateSupport support) {
        // description of the update; built but not logged
        String debugText = "onDisplayUpdate: text=" + Arrays.toString(messageArray) + " type=" + displayType + " support:" + support;
        // default + lights display update
        TransactionProcessDetailsStateDetails newStateDetails = this.detailsNotifier.getDetails().getStateDetails();
        // special handling for some display updates
        switch (displayType) {
            // Lights updates pass no message, so only the current state details are reported
            // again.
            case LIGHTS:
                messageArray = null;
                break;
            // A PIN prompt turns aborting off and sets the waiting-for-PIN details. The reader
            // text is replaced by PIN entry text built from the PIN information in the current
            // locale, and the accessibility module gets the PIN status and digit count.
            case PIN:
                // Only a later transaction state change can turn this back on, through
                // updateAbortableState.
                this.canAbort = false;
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PIN;
                PINDisplayUpdateSupport pinUpdateSupport = new DefaultDisplayUpdateSupportFactory().createPINDisplayUpdateSupport(support);
                messageArray = DefaultPinInformation.constructPINEntryText(pinUpdateSupport
                        .getPinInformation(), 40, AbstractProvider.sLocale);
                this.accessibilityModule.pinStateChanged(pinUpdateSupport
                        .getPinInformation()
                        .getStatus(), pinUpdateSupport
                        .getPinInformation()
                        .getDigits());
                break;
            default:
                break;
        }

        // Once the transaction has ENDED, display updates no longer overwrite the final details.
        // Before any transaction exists they still apply.
        if (transaction == null || transaction.getState() != TransactionState.ENDED) {
            // An outstanding PROCESSING_ACTION_REQUIRED from an earlier action callback becomes
            // plain PROCESSING when new display text arrives.
            if (newStateDetails == TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED) {
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING;
            }
            this.detailsNotifier.setStateDetailsWithInformation(newStateDetails, DetailsTextHelper.format(messageArray), support
                    .getTransactionInformation());
        }
    }

    /***************** ProviderComponentListener implementations *****************/

    @Override
    public void onTransactionActionRequired(final Transaction transaction, final TransactionAction action,
                                            final TransactionActionSupport actionSupport) {
        Log.i(TAG, "tx action required");
        // Updated at once, before the listener is notified, so a requestAbort made meanwhile
        // already sees PROCESSING_ACTION_REQUIRED and takes its per-state branch.
        this.detailsNotifier.updateStateForType(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED, TransactionTypeResolver.getTransactionType(transactionParameters));
        runOnEventDispatcher(() -> handleTransactionAction(action, transaction, actionSupport));
    }

    /***************** TransactionLookupWithSessionIdentifierListener implementations *****************/

    @Override
    public void onTransactionLookupWithSessionIdentifierSuccess(String lookupSessionIdentifier,
                                                                Transaction tx) {
        // Lookup results are broadcast. Only the one for this process's session identifier is
        // taken, and the found transaction then follows the same path as a transaction passed in:
        // MOTO configuration, then the accessory update.
        if (sessionIdentifier != null && sessionIdentifier.equals(lookupSessionIdentifier)) {
            Log.i(TAG, "tx lookup success");
            transaction = tx;
            this.detailsNotifier.setTransaction(tx);
            applyTransactionParameters();
            updateAccessoryState();
        }
    }

    @Override
    public void onTransactionLookupWithSessionIdentifierFailure(String lookupSessionIdentifier,
                                                                MposError error) {
        // A failed lookup is reported as an error. The accessory is already connected at this
        // stage, so the process goes through the disconnect.
        if (sessionIdentifier != null && sessionIdentifier.equals(lookupSessionIdentifier)) {
            Log.i(TAG, "tx lookup failure=" + error);
            this.detailsNotifier.updateWithError(error, false, TransactionTypeResolver.getTransactionType(transactionParameters));
            scheduleDisconnect();
        }
    }

    /***************** TransactionRegisterListener implementations *****************/

    @Override
    public void onTransactionRegisterSuccess(Transaction tx) {
        // An abort requested while registering wins over the new transaction. It is never started,
        // and completeAbort(true) leads to abortAndFinish and a disconnect.
        if (abortRequested) {
            completeAbort(true, createAbortCallback());
            return;
        }
        Log.i(TAG, "tx registration success");
        transaction = tx;
        // Null when the preparation steps held no tipping step.
        transaction.setTippingParameters(tippingParameters);
        this.detailsNotifier.setTransaction(transaction);
        // notify if possible
        if (listener instanceof TransactionProcessWithRegistrationListener) {
            runOnEventDispatcher(() -> notifyRegistered());
        }
        // MOTO settings are applied before updateAccessoryState, whose successful completion
        // starts the transaction.
        applyTransactionParameters();
        updateAccessoryState();
    }

    private void notifyRegistered() {
        ((TransactionProcessWithRegistrationListener) listener).onRegistered(this, transaction);
    }

    @Override
    public void onTransactionRegisterFailure(MposError mposError) {
        // The developer info is logged on its own line before the error itself.
        Log.i(TAG, mposError.getDeveloperInfo());
        Log.i(TAG, "tx registration failure=" + mposError);
        this.detailsNotifier.updateWithError(mposError, false, TransactionTypeResolver.getTransactionType(transactionParameters));
        scheduleDisconnect();
    }

    /***************** TransactionListener implementations *****************/

    @Override
    public void onTransactionAbortFailure(Transaction tx, MposError mposError) {
        // Only results for the current transaction count. Once the transaction has started, the
        // outcome callbacks such as onTransactionAborted schedule the disconnect, so these force
        // it only before the start.
        if (transaction != null && transaction.equals(tx)) {
            Log.i(TAG, "tx abort failure");
            if (notYetStarted) {
                // force disconnect when not yet started
                scheduleDisconnect();
            }
        }
    }

    @Override
    public void onTransactionAbortSuccess(Transaction tx) {
        if (transaction != null && transaction.equals(tx)) {
            Log.i(TAG, "tx abort success");
            // The reference is replaced by the instance the provider reports.
            transaction = tx;
            if (notYetStarted) {
                // force disconnect when not yet started
                scheduleDisconnect();
            }
        }
    }

    /**
     * schedules a synchronized delayed disconnect from the accessory. Does nothing once the
     * disconnect is running or when no accessory is connected; with keep alive it only finishes.
     */
    private synchronized void scheduleDisconnect() {
        // test if we are already disconnecting
        if (disconnecting) {
            return;
        }
        // test if we are not connected at all
        if (accessory == null) {
            return;
        }
        // With keep alive, the accessory stays connected and the process only finishes, unless the
        // reader is CONNECTED_BUT_UNAVAILABLE, in which case it is disconnected anyway. The delay
        // below casts the accessory to PaymentAccessory, so the accessory must be one. Example: an
        // Android-embedded reader gets 0 ms, any other reader gets getDeviceDisconnectDelay().
        if (((accessoryParameters.isKeepAlive() == true)
                && (accessory.getConnectionState()
                != AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE))) {
            Log.i(TAG, "accessory params indicate keep alive");
            finish();
            return;
        }

        // embedded accessories are disconnected without delay
        long delay = ((PaymentAccessory) accessory).getPaymentAccessoryFeatures().contains(PaymentAccessoryFeatures.ANDROID_EMBEDDED)
                ? 0L : this.delayConfig.getDeviceDisconnectDelay();
        // The disconnect is deferred via a bolts Task; the disconnecting flag is set before
        // scheduling, so calls to scheduleDisconnect made during the delay window return early.
        disconnecting = true;
        // continueWith runs disconnectAccessoryAfterDelay once the delay task ends. Its returned
        // task is not kept.
        Task.delay(delay)
                .continueWith(this::disconnectAccessoryAfterDelay);
    }

    /**
     * Runs after the delay and asks the accessory module to disconnect. It finishes on completion
     * whether the disconnect succeeded or failed, so a disconnect error never holds back the
     * completion report.
     */
    private Void disconnectAccessoryAfterDelay(Task<Void> task) throws Exception {
        disconnecting = true;
        accessoryModule.disconnectFromAccessory(accessory,
                new AccessoryDisconnectListener2() {

                    public void handleDisconnectResult(
                            AccessoryProcessDetails processDetails) {
                        // A disconnect error is only logged and is not given to the details
                        // notifier, so the reported transaction result stays as it was.
                        if (processDetails.getError() != null) {
                            Log.i(TAG, "accessory disconnect failure: " + processDetails.getError());
                        } else {
                            Log.i(TAG, "accessory disconnect success");
                        }
                        finish();
                    }

                    @Override
                    public void onStatusChanged(AccessoryProcess process,
                                                Accessory callbackTarget,
                                                AccessoryProcessDetails statusDetails) {
                        // no-op
                    }

                    @Override
                    public void onCompleted(AccessoryProcess process,
                                            Accessory callbackTarget,
                                            AccessoryProcessDetails completionDetails) {
                        // Completion is the only disconnect callback acted on; status changes
                        // above are not.
                        handleDisconnectResult((AccessoryProcessDetails) completionDetails);
                    }
                });
        // The Void continuation has nothing to return.
        return null;
    }


    @Override
    public void onTransactionFailure(Transaction tx, MposError mposError) {
        // Assumes tx is non-null, since its status is read below.
        Log.e(TAG, "transaction failure", mposError.getException());

        // An INCONCLUSIVE transaction passes true to updateWithError, and every other status
        // passes false. Both then go through the disconnect.
        if (tx.getStatus() == TransactionStatus.INCONCLUSIVE) {
            detailsNotifier.updateWithError(mposError, true, TransactionTypeResolver.getTransactionType(transactionParameters));
        } else {
            detailsNotifier.updateWithError(mposError, false, TransactionTypeResolver.getTransactionType(transactionParameters));
        }
        scheduleDisconnect();
    }

    /**
     * These outcome callbacks only trigger the disconnect. The reported final state comes from
     * onTransactionStateChange handling ENDED.
     */
    @Override
    public void onTransactionDeclined(Transaction tx) {
        scheduleDisconnect();
    }

    @Override
    public void onTransactionApproved(Transaction tx) {
        scheduleDisconnect();
    }

    @Override
    public void onTransactionAborted(Transaction tx) {
        scheduleDisconnect();
    }

    /**
     * A null reason uses the provider overload without a reason. Otherwise the given reason is
     * passed along.
     */
    private void abortTransaction(AbortReason abortReason) {
        if (abortReason == null) {
            provider.abortTransaction(transaction);
        } else {
            provider.abortTransaction(transaction, abortReason);
        }
    }

    /**
     * The last abort checkpoint before the transaction is started. The casts need a
     * DefaultTransaction and an AbstractPaymentAccessory.
     */
    private void updateAccessoryState() {
        if (abortRequested) {
            completeAbort(true, createAbortCallback());
            return;
        }
        // abort does not matter any longer, working on updating accessory now
        ((DefaultTransaction) transaction).setAccessory((AbstractPaymentAccessory) accessory);
        // The outcome arrives in accessoryUpdateListener, which either aborts the transaction or
        // starts it.
        updateProcess = transactionMode == TransactionMode.ONLINE ?
                accessoryModule.updateAccessory(accessory, accessoryUpdateListener) :
                accessoryModule.updateAccessoryOffline(accessory, accessoryUpdateListener);
    }

    /**
     * A field initializer, so it exists before the constructor body runs and before any update can
     * be started.
     */
    private final AccessoryUpdateListener accessoryUpdateListener = new AccessoryUpdateListener() {


        public void handleStatusChange(AccessoryProcessDetails processDetails) {
            // Only UPDATING_ACCESSORY is shown to the caller, as CONNECTING_TO_ACCESSORY_UPDATING.
            // Other update states are not reported.
            switch (processDetails.getStateDetails()) {
                case UPDATING_ACCESSORY:
                    detailsNotifier.updateStateDetailsForType(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING, TransactionTypeResolver.getTransactionType(transactionParameters));
                    break;
                // ignore others
                default:
                    break;
            }
        }

        public void handleCompletion(AccessoryProcessDetails processDetails) {
            // There are three outcomes. ABORTED aborts the transaction without a reason. FAILED
            // with an error reports the error and aborts with a reason. Anything else, including
            // FAILED with no error attached, starts the transaction.
            if (processDetails.getState() == AccessoryProcessDetailsState.ABORTED) {
                // force abort..
                abortTransaction(null);
            } else if (processDetails.getState() == AccessoryProcessDetailsState.FAILED && processDetails.getError() != null) {
                MposError error = processDetails.getError();
                detailsNotifier.updateWithError(error, false, TransactionTypeResolver.getTransactionType(transactionParameters));
                AbortReason abortReason = AbortReason.ACCESSORY_ERROR;
                // Example: an update failing with ACCESSORY_NOT_WHITELISTED aborts with
                // AbortReason.ACCESSORY_NOT_WHITELISTED; any other error type aborts with
                // ACCESSORY_ERROR.
                if (processDetails.getError().getErrorType() == ErrorType.ACCESSORY_NOT_WHITELISTED) {
                    abortReason = AbortReason.ACCESSORY_NOT_WHITELISTED;
                }
                abortTransaction(abortReason);
            } else {
                startTransaction();
            }
        }

        @Override
        public void onStatusChanged(AccessoryProcess process, Accessory callbackTarget, AccessoryProcessDetails processDetails) {
            handleStatusChange((AccessoryProcessDetails) processDetails);
        }

        @Override
        public void onCompleted(AccessoryProcess process, Accessory callbackTarget, AccessoryProcessDetails processDetails) {
            handleCompletion((AccessoryProcessDetails) processDetails);
        }
    };

    private void applyTransactionParameters() {
        // MOTO settings are copied onto the transaction only when the helper recognises the
        // parameters as MOTO. Other parameters leave the transaction unchanged.
        if (MotoTransactionHelper.isMotoParameters(transactionParameters)) {
            MotoTransactionHelper.configureMoto(transaction, transactionParameters);
        }
    }

    private void startTransaction() {
        provider.startTransaction(transaction, accessory);
        // From here on, abort result callbacks no longer force a disconnect.
        notYetStarted = false;
    }


    @Override
    public void onTransactionStateChange(Transaction tx, TransactionState state,
                                         boolean canAbort) {
        // A null state is dropped before abortability or reporting change.
        if (state == null) {
            return;
        }
        // description of the state change; built but not logged
        String debugText = "--> Transaction State: " + state + " status:" + tx.getStatus() + " status code:" + tx.getStatusDetails().getCode().name();
        // Abortability is updated before the mapping, so requestAbort already sees the new state's
        // value. The canAbort argument of this callback is not read.
        updateAbortableState(state);
        // Defaults are PROCESSING / PROCESSING and each case overrides what it needs. Example:
        // AWAITING_PIN keeps state PROCESSING and only sets details to PROCESSING_WAITING_FOR_PIN.
        TransactionProcessDetailsState newState = TransactionProcessDetailsState.PROCESSING;
        TransactionProcessDetailsStateDetails newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING;
        switch (state) {
            case UNKNOWN:
                newState = TransactionProcessDetailsState.FAILED;
                newStateDetails = TransactionProcessDetailsStateDetails.FAILED;
                break;
            case IDLE:
                // IDLE neither reports a state nor notifies the accessibility module.
                return;
            case AWAITING_CARD:
                newState = TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION;
                break;
            case AWAITING_CARD_DATA_INPUT:
                newState = TransactionProcessDetailsState.WAITING_FOR_CARD_DATA_INPUT;
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_DATA_INPUT;
                break;
            case AWAITING_CARD_REMOVAL:
                newState = TransactionProcessDetailsState.WAITING_FOR_CARD_REMOVAL;
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_REMOVAL;
                break;
            case AWAITING_PIN:
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PIN;
                break;
            case AWAITING_SIGNATURE:
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
                break;
            case AWAITING_IDENTIFICATION:
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
                break;
            case AWAITING_COMPLETION:
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED;
                break;
            case AWAITING_CREDIT_DEBIT_SELECTION:
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
                break;
            case AWAITING_CHECKING_SAVINGS_SELECTION:
                // Checking/savings selection keeps the PROCESSING defaults instead of
                // PROCESSING_ACTION_REQUIRED.
                break;
            case AWAITING_APPLICATION_SELECTION:
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
                break;
            case AWAITING_DCC_SELECTION:
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED;
                break;
            case ENDED:
                // determine state and details based on tx state/details
                if (TransactionStatus.APPROVED.equals(tx.getStatus())) {
                    newState = TransactionProcessDetailsState.APPROVED;
                    if (tx.getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
                        newStateDetails = TransactionProcessDetailsStateDetails.APPROVED_PARTIALLY;
                    } else {
                        newStateDetails = TransactionProcessDetailsStateDetails.APPROVED;
                    }
                } else if (TransactionStatus.ACCEPTED.equals(tx.getStatus())) {
                    newState = TransactionProcessDetailsState.ACCEPTED;
                    newStateDetails = TransactionProcessDetailsStateDetails.ACCEPTED;
                } else if (TransactionStatus.DECLINED.equals(tx.getStatus())) {
                    newState = TransactionProcessDetailsState.DECLINED;
                    newStateDetails = TransactionProcessDetailsStateDetails.DECLINED;
                } else if (TransactionStatus.ABORTED.equals(tx.getStatus())) {
                    newState = TransactionProcessDetailsState.ABORTED;
                    newStateDetails = TransactionProcessDetailsStateDetails.ABORTED;
                } else if (TransactionStatus.ERROR.equals(tx.getStatus())) {
                    newState = TransactionProcessDetailsState.FAILED;
                    newStateDetails = TransactionProcessDetailsStateDetails.FAILED;
                } else if (TransactionStatus.INCONCLUSIVE.equals(tx.getStatus())) {
                    newState = TransactionProcessDetailsState.INCONCLUSIVE;
                    newStateDetails = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
                }
                break;
            case AWAITING_ORDER_TYPE_INPUT:
                newState = TransactionProcessDetailsState.WAITING_FOR_ORDER_TYPE_INPUT;
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ORDER_TYPE_INPUT;
                break;
            case AWAITING_VERIFICATION_RESULTS_CONFIRMATION:
                newState = TransactionProcessDetailsState.WAITING_FOR_VERIFICATION_DATA_CONFIRMATION;
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_VERIFICATION_RESULTS_CONFIRMATION;
                break;
            case AWAITING_ADDRESS_INPUT:
                newState = TransactionProcessDetailsState.WAITING_FOR_ADDRESS_INPUT;
                newStateDetails = TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ADDRESS_INPUT;
                break;
        }
        // Reported before the accessibility module is told, so both see the same transaction
        // state.
        detailsNotifier.updateState(newState, newStateDetails);
        accessibilityModule.transactionStateChanged(tx);
    }


    /***************** helpers *****************/

    protected void addListeners() {
        // Five registrations, matched one to one by removeListeners, which finish() calls.
        provider.addTransactionListener(this);
        provider.addTransactionRegisterListener(this);
        provider.addAccessoryComponentListener(this);
        provider.addProviderComponentListener(this);
        provider.addTransactionLookupWithSessionIdentifierListener(this);
    }

    protected void removeListeners() {
        provider.removeTransactionListener(this);
        provider.removeTransactionRegisterListener(this);
        provider.removeAccessoryComponentListener(this);
        provider.removeProviderComponentListener(this);
        provider.removeTransactionLookupWithSessionIdentifierListener(this);
    }

    protected void connect() {
        // The CONNECTING_TO_ACCESSORY details are reported only when no connection exists yet for
        // these parameters. The connect call below runs in both cases.
        if (!accessoryModule.isConnected(accessoryParameters)) {
            detailsNotifier.updateStateDetailsForType(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, TransactionTypeResolver.getTransactionType(transactionParameters));
        }
        connectToAccessory();
    }


    private void connectToAccessory() {
        // The handle is kept so requestAbort can stop the attempt.
        connectProcess = accessoryModule.connectToAccessory(
                accessoryParameters,
                new AccessoryConnectListener() {

                    public void handleConnected(Accessory accessory,
                                                AccessoryProcessDetails processDetails) {
                        // A cancelled connect aborts with byUs false and goes straight to
                        // finish(), because no accessory was stored to disconnect.
                        if (processDetails.getState() == AccessoryProcessDetailsState.ABORTED) {
                            Log.i(TAG, "accessory connect cancelled");
                            completeAbort(false, createAbortCallback());
                        } else if (processDetails.getState() == AccessoryProcessDetailsState.FAILED &&
                                processDetails.getError() != null) {
                            MposError error = processDetails.getError();
                            Log.i(TAG, "acc connect failure=" + processDetails.getError());
                            detailsNotifier.updateWithError(error, false, TransactionTypeResolver.getTransactionType(transactionParameters));
                            // A failed connect reports the error and finishes without a
                            // disconnect, since accessory was never set.
                            finish();
                        } else {
                            Log.i(TAG, "acc connect");
                            // Stored before preparation because the step context hands this
                            // accessory to the steps.
                            CardPresentTransactionProcess.this.accessory = accessory;
                            runPreparation();
                        }
                    }

                    public void handleStatus(AccessoryProcessDetails processDetails) {
                        switch (processDetails.getStateDetails()) {
                            // While the module retries, the caller sees waiting-for-reader, with
                            // the module's information passed as arguments.
                            case CONNECTING_TO_ACCESSORY_RETRYING:
                                detailsNotifier.updateStateDetailsWithArguments(
                                        TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER,
                                        processDetails.getInformation());
                                break;
                            // ignore others
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onStatusChanged(AccessoryProcess process, Accessory callbackTarget,
                                                AccessoryProcessDetails completionDetails) {
                        handleStatus((AccessoryProcessDetails) completionDetails);
                    }

                    @Override
                    public void onCompleted(AccessoryProcess process, Accessory callbackTarget,
                                            AccessoryProcessDetails completionDetails) {
                        handleConnected((Accessory) callbackTarget,
                                (AccessoryProcessDetails) completionDetails);
                    }
                });
    }

    private void runPreparation() {
        // On an AbstractPaymentAccessory with at least one configured step, the display module's
        // idle-screen timeout is cancelled before the steps run.
        if (accessory instanceof AbstractPaymentAccessory) {
            if (processParameters.getSteps() != null && !processParameters.getSteps().isEmpty()) {
                ((AbstractPaymentAccessory) accessory).getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
            }
        }
        // Abort checkpoint after connecting: completeAbort(true) leads to a disconnect, because
        // the accessory is now set.
        if (abortRequested) {
            completeAbort(true, createAbortCallback());
        } else {
            preparationProcess = new ProcessStepsRunner(new ProcessStepFactory(), new ProcessStepsListener() {
                @Override
                public void onAllStepsCompleted() {
                    // Steps are scanned in order. If several tipping steps are present, the last
                    // one's parameters win.
                    List<Object> allSteps = new ArrayList<>(processParameters.getSteps());

                    for( int i = 0; i < allSteps.size(); i++){
                        if( allSteps.get(i) instanceof TippingProcessStepParameters ){
                            tippingParameters = ((TippingProcessStepParameters)allSteps.get(i)).getParameters();
                        }
                    }

                    proceedAfterPreparation();
                }

                @Override
                public void onStepFailed(MposError mposError) {
                    // ACCESSORY_REQUIRES_UPDATE is treated as success, because
                    // updateAccessoryState updates the accessory later anyway. Other step errors
                    // are reported and end in a disconnect.
                    if (mposError.getErrorType() == ErrorType.ACCESSORY_REQUIRES_UPDATE ) {
                        onAllStepsCompleted();
                    } else {
                        detailsNotifier.updateWithError(mposError, false, TransactionTypeResolver.getTransactionType(transactionParameters));
                        scheduleDisconnect();
                    }
                }
            }, new TransactionStepContext() {
                // The step context gives steps the session identifier, a way to report state
                // details, the transaction parameters and the connected accessory.
                @Override
                public String getProcessIdentifier() {
                    return sessionIdentifier;
                }

                @Override
                public void setStateDetails(TransactionProcessDetailsStateDetails stateDetails) {
                    detailsNotifier.updateStateDetailsForType(stateDetails, TransactionTypeResolver.getTransactionType(transactionParameters));
                }

                @Override
                public TransactionParameters getTransactionParameters() {
                    return transactionParameters;
                }

                @Override
                public Accessory getAccessory() {
                    return accessory;
                }
            }, this.profiler);
            // Results arrive in the listener above: onAllStepsCompleted or onStepFailed.
            preparationProcess.run(processParameters.getSteps());
        }
    }

    /**
     * Receives whether the abort was noticed by this process after connecting (true) or came from
     * a cancelled connect (false).
     */
    private interface AbortDoneCallback {
        void onAbortDone(boolean aborted);
    }

    private void completeAbort(boolean byUs, AbortDoneCallback abortDoneCallback) {
        if (abortCompleted) {
            return;
        }
        // Set before notifying, so a second checkpoint that sees the abort returns at the top
        // instead of reporting ABORTED again.
        abortCompleted = true;
        detailsNotifier.updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
        abortDoneCallback.onAbortDone(byUs);
    }

    private AbortDoneCallback createAbortCallback() {
        // Every checkpoint uses abortAndFinish as its callback.
        return CardPresentTransactionProcess.this::abortAndFinish;
    }

    private void abortAndFinish(boolean byUs) {
        // With a session identifier, the provider is also asked to abort that session with
        // MERCHANT_ABORTED, and the process finishes or disconnects on either result. The listener
        // is kept in a field so finish() can remove it. Without an identifier the process finishes
        // or disconnects at once.
        if (sessionIdentifier != null) {
            this.abortListener = new AbortTransactionListener() {
                @Override
                public void onTransactionAbortFailure(MposError mposError) {
                    finishOrDisconnect(byUs);
                }

                @Override
                public void onTransactionAbortSuccess() {
                    finishOrDisconnect(byUs);
                }
            };
            provider.addTransactionVoidingListener(abortListener);
            provider.abortTransaction(sessionIdentifier, AbortReason.MERCHANT_ABORTED);
        } else {
            finishOrDisconnect(byUs);
        }
    }

    /**
     * Set only by abortAndFinish when a session identifier exists; otherwise null when finish()
     * passes it to the provider.
     */
    private AbortTransactionListener abortListener;

    private void proceedAfterPreparation() {
        // Abort checkpoint after preparation, before any transaction is obtained or registered.
        if (abortRequested) {
            completeAbort(true, createAbortCallback());
        } else {
            // cases: tx given, session id given, none given
            if (transaction != null) {
                this.detailsNotifier.setTransaction(transaction);
                applyTransactionParameters();
                updateAccessoryState();
            } else if (sessionIdentifier != null) {
                this.detailsNotifier.updateStateDetailsForType(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_QUERYING, TransactionTypeResolver.getTransactionType(transactionParameters));
                // transaction lookup
                provider.lookupTransactionWithSessionIdentifier(sessionIdentifier);
            } else {
                this.detailsNotifier.updateStateDetailsForType(TransactionProcessDetailsStateDetails.INITIALIZING_TRANSACTION_REGISTERING, TransactionTypeResolver.getTransactionType(transactionParameters));
                // transaction registration
                registerTransaction();
            }
        }
    }

    /**
     * The result arrives in onTransactionRegisterSuccess or onTransactionRegisterFailure.
     */
    private void registerTransaction() {
        if (transactionMode == TransactionMode.ONLINE) {
            provider.registerTransaction(transactionParameters);
        } else {
            provider.registerTransactionOffline(transactionParameters);
        }
    }

    protected void finish() {
        // Final display messages are computed only when no error was recorded. The arguments
        // default to two nulls.
        if (!this.detailsNotifier.hasError()) {
            String[] arguments = new String[2];
            // Example: a partially approved transaction with a connected accessory gets a single
            // argument, the amount formatted with its currency in the accessory's locale.
            if (this.transaction != null && this.accessory != null  && this.transaction.
                    getStatusDetails().getCode() == TransactionStatusDetailsCodes.APPROVED_PARTIALLY) {
                CurrencyWrapper wrapper = new CurrencyWrapper(transaction.getCurrency(), accessory.getLocale());
                arguments = new String[]{wrapper.formatAmountAndCurrency(transaction.getAmount())};
            }
            TransactionDisplayMessages helper = new TransactionDisplayMessages();
            String[] messages = helper.getMessages(detailsNotifier.getDetails().getStateDetails(),
                    (DefaultTransaction) transaction, arguments);
            this.detailsNotifier.updateArguments(messages);
        }
        if (transaction != null) {
            // The closing measurement names the transaction status, or says none existed.
            this.profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "completed transaction with result " + transaction.getStatus());
        } else {
            this.profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "completed without transaction");
        }
        this.profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        // Cleared before the completion event is sent.
        this.processTracker.setCardProcessOngoing(false);
        // The completion event is sent after the final messages are set and before the accessory
        // reference and listeners are dropped.
        this.detailsNotifier.dispatchCompletedEvent();
        this.accessory = null;

        // After this the provider no longer delivers events to this process.
        removeListeners();
        this.provider.removeTransactionVoidingListener(this.abortListener);
    }


    /***************** interface implementations *****************/

    @Override
    public boolean canBeAborted() {
        // False once an abort was requested, or while the current state cannot be aborted.
        return !abortRequested && canAbort;
    }

    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        // Each continue method builds the response for its action through the provider's factory
        // and continues the current transaction with it. None of them checks the transaction's
        // current state first.
        TransactionActionResponse tar = provider.getTransactionActionResponseFactory().createResponseForInteracAccountChecking();
        provider.continueTransaction(transaction, TransactionAction.ACCOUNT_SELECTION, tar);
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        TransactionActionResponse tar = provider.getTransactionActionResponseFactory().createResponseForInteracAccountSaving();
        provider.continueTransaction(transaction, TransactionAction.ACCOUNT_SELECTION, tar);
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        TransactionActionResponse tar = provider.getTransactionActionResponseFactory().createResponseForCreditDebitSelectionWithCredit();
        provider.continueTransaction(transaction, TransactionAction.CREDIT_DEBIT_SELECTION, tar);
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        TransactionActionResponse tar = provider.getTransactionActionResponseFactory().createResponseForCreditDebitSelectionWithDebit();
        provider.continueTransaction(transaction, TransactionAction.CREDIT_DEBIT_SELECTION, tar);
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        TransactionActionResponse tar = provider.getTransactionActionResponseFactory().createResponseForDccSelectionConverted();
        provider.continueTransaction(transaction, TransactionAction.DCC_SELECTION, tar);
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        TransactionActionResponse tar = provider.getTransactionActionResponseFactory().createResponseForDccSelectionOriginal();
        provider.continueTransaction(transaction, TransactionAction.DCC_SELECTION, tar);
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean verified) {
        // requestAbort calls this with false to end an identification step.
        TransactionActionResponse tar = provider.getTransactionActionResponseFactory().createResponseForIdentificationAction(verified);
        provider.continueTransaction(transaction, TransactionAction.CUSTOMER_IDENTIFICATION, tar);
    }

    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean approved) {
        // requestAbort calls this with a null signature and approved false to end a signature
        // step.
        TransactionActionResponse tar = provider.getTransactionActionResponseFactory().createResponseForSignatureAction(signature, approved);
        provider.continueTransaction(transaction, TransactionAction.CUSTOMER_SIGNATURE, tar);
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        TransactionActionResponse tar = provider.getTransactionActionResponseFactory().createResponseForSignatureOnReceiptAction();
        provider.continueTransaction(transaction, TransactionAction.CUSTOMER_SIGNATURE, tar);
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation application) {
        TransactionActionResponse tar = provider.getTransactionActionResponseFactory().createResponseForApplicationSelection(application);
        provider.continueTransaction(transaction, TransactionAction.APPLICATION_SELECTION, tar);
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        // The details notifier is updated too, so state reports reach the new listener.
        this.listener = listener;
        if (detailsNotifier != null) {
            detailsNotifier.setListener(listener);
        }
    }

    @Override
    public void removeTransactionProcessListener() {
        // Afterwards neither this class nor the notifier has a listener to call.
        this.listener = null;
        if (detailsNotifier != null) {
            detailsNotifier.setListener((TransactionProcessListener)null);
        }
    }

    @Override
    public boolean requestAbort() {
        Log.i(TAG, "transaction=" + transaction + " accessory=" + accessory +
                   " details=" + detailsNotifier.getDetails());
        // Returns false when an abort was already requested or the current state cannot be
        // aborted. Otherwise it sets the flag and acts according to the current stage.
        if (abortRequested || !canAbort) {
            return false;
        }
        abortRequested = true;
        // we are in cancellable state, our course of action depends on which state we are in
        if (this.detailsNotifier.getDetails().getState() == TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY) {
            TransactionProcessDetailsStateDetails stateDetails = this.detailsNotifier.getDetails().getStateDetails();
            // are we connecting or checking for updates?
            if ((connectProcess != null) && (connectProcess.canBeAborted())) {
                connectProcess.requestAbort();
            } else if (stateDetails == TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE) {
                if ((updateProcess != null) && (updateProcess.canBeAborted())) {
                    updateProcess.requestAbort();
                }
            }
        } else if ((this.detailsNotifier.getDetails().getState() == TransactionProcessDetailsState.PREPARING) && (preparationProcess != null)) {
            preparationProcess.cancel();
        } else if ((transaction != null) &&
                Helper.isInEnum(this.detailsNotifier.getDetails().getStateDetails(), new TransactionProcessDetailsStateDetails[]{
                        TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_PRESENTATION,
                        TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_ADDRESS_INPUT,
                        TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_CARD_DATA_INPUT,
                        TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_VERIFICATION_RESULTS_CONFIRMATION
                })) {
            abortTransaction(null);
        } else if ((transaction != null) && (this.detailsNotifier.getDetails().getStateDetails() == TransactionProcessDetailsStateDetails.PROCESSING_ACTION_REQUIRED)) {
            switch (transaction.getState()) {
                case AWAITING_CREDIT_DEBIT_SELECTION:
                case AWAITING_CHECKING_SAVINGS_SELECTION:
                case AWAITING_APPLICATION_SELECTION:
                case AWAITING_DCC_SELECTION:
                    abortTransaction(null);
                    break;
                case AWAITING_IDENTIFICATION:
                    continueWithCustomerIdentityVerified(false);
                    break;
                case AWAITING_SIGNATURE:
                    continueWithCustomerSignature(null, false);
                    break;
                default:
                    break;
            }
        }
        // Returns true even when no branch matched. The stored flag is then picked up at the next
        // stage checkpoint.
        return true;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return detailsNotifier.getDetails();
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public Accessory getAccessory() {
        return accessory;
    }

    @Override
    public void start() {
        // The profiler is reset for this mode before the measurement begins. Then the process is
        // marked ongoing and the connection starts the chain of stages.
        this.profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, transactionMode);
        this.profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_TRANSACTION_PROCESS, "starting transaction using process CardPresentTransactionProcess");
        this.processTracker.setCardProcessOngoing(true);
        connect();
    }
}
