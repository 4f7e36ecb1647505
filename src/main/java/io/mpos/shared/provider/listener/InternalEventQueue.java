/*
 * Each on... method builds one internal event object from its arguments and hands it, with the
 * matching listener set, to fire, which queues one task per listener; success and failure of an
 * operation share a set and differ only in the event's contents. Several methods merely adapt
 * their input and delegate: the Page form, the identifier-from-transaction forms, the Success
 * aliases and the refund status switch. Listener sets are filled and emptied through add/remove
 * pairs and reset, while the pairing callbacks reach no listener and only log.
 */
package io.mpos.shared.provider.listener;

import com.squareup.otto.Subscribe;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.provider.listener.MposListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryComponentEvent;
import io.mpos.shared.events.providercomponent.ProviderComponentEvent;
import io.mpos.shared.provider.AccessoryConnectCallback;
import io.mpos.shared.provider.BlePair;
import io.mpos.shared.provider.Page;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The provider's event fan-out. Each provider event becomes an internal event that is dispatched
 * to every listener registered for it, through the platform's event dispatcher (on Android the
 * main thread). Accessory and provider component events arrive over the internal bus.
 */
public class InternalEventQueue {

    /**
     * Tag for the info lines logged by this queue; no other log level is used here.
     */
    private static final String TAG = "InternalEventQueue";

    /**
     * Every dispatch goes through this dispatcher; the queue never calls a listener directly.
     */
    private final EventDispatcher mEventDispatcher;

    /**
     * CopyOnWriteArraySet lets listeners be added or removed while fire iterates: the loop walks a
     * snapshot, and adding a listener already present has no effect, so each is called once per
     * event.
     */
    private final Set<AccessoryComponentListener> mAccessoryComponentListeners = new CopyOnWriteArraySet<>();
    private final Set<AccessoryConnectionStateListener> mAccessoryConnectionStateListeners = new CopyOnWriteArraySet<>();
    private final Set<AccessoryProvisionListener> mAccessoryProvisionListeners = new CopyOnWriteArraySet<>();
    private final Set<AccessoryUpdateListener> mAccessoryUpdateListeners = new CopyOnWriteArraySet<>();
    private final Set<CaptureTransactionListener> mCaptureTransactionListeners = new CopyOnWriteArraySet<>();
    private final Set<IncrementalAuthorizationTransactionListener> mIncrementalAuthorizationTransactionListeners = new CopyOnWriteArraySet<>();
    /**
     * Filled only through the bus handler for provider component events; no on... method fires
     * this set.
     */
    private final Set<ProviderComponentListener> mProviderComponentListeners = new CopyOnWriteArraySet<>();
    private final Set<QueryTransactionsListener> mQueryTransactionsListeners = new CopyOnWriteArraySet<>();
    /**
     * Named for receipt sending; fed by the customer receipt success and failure methods.
     */
    private final Set<SendCustomerReceiptListener> mReceiptSendListeners = new CopyOnWriteArraySet<>();
    private final Set<TipAdjustTransactionListener> mTipAdjustTransactionListeners = new CopyOnWriteArraySet<>();
    private final Set<TransactionListener> mTransactionListeners = new CopyOnWriteArraySet<>();
    private final Set<TransactionLookupWithSessionIdentifierListener> mTransactionLookupWithSessionIdentifierListeners = new CopyOnWriteArraySet<>();
    private final Set<TransactionLookupWithTransactionIdentifierListener> mTransactionLookupWithTransactionIdentifierListeners = new CopyOnWriteArraySet<>();
    private final Set<RefundTransactionListener> mTransactionRefundListeners = new CopyOnWriteArraySet<>();
    private final Set<TransactionRegisterListener> mTransactionRegisterListeners = new CopyOnWriteArraySet<>();
    /**
     * Voiding listeners get only the abort events that carry no transaction.
     */
    private final Set<AbortTransactionListener> mTransactionVoidingListeners = new CopyOnWriteArraySet<>();

    public InternalEventQueue(EventDispatcher eventDispatcher) {
        mEventDispatcher = eventDispatcher;
        // reset clears listeners but leaves this bus registration in place, so component events
        // still arrive and fan out to whichever listeners are added later.
        BusProvider.getInstance().register(this);
    }

    /**
     * Drops every registered listener.
     */
    public void reset() {
        // Clearing while a fire loop runs does not stop that loop, which walks its own snapshot;
        // dispatches already queued on the dispatcher still run.
        mAccessoryComponentListeners.clear();
        mAccessoryConnectionStateListeners.clear();
        mAccessoryProvisionListeners.clear();
        mAccessoryUpdateListeners.clear();
        mCaptureTransactionListeners.clear();
        mIncrementalAuthorizationTransactionListeners.clear();
        mProviderComponentListeners.clear();
        mQueryTransactionsListeners.clear();
        mReceiptSendListeners.clear();
        mTipAdjustTransactionListeners.clear();
        mTransactionListeners.clear();
        mTransactionLookupWithSessionIdentifierListeners.clear();
        mTransactionLookupWithTransactionIdentifierListeners.clear();
        mTransactionRefundListeners.clear();
        mTransactionRegisterListeners.clear();
        mTransactionVoidingListeners.clear();
    }

    /**
     * The listeners are taken when the event is fired; each gets the event on the dispatcher, in
     * the order they were added.
     */
    private <T extends MposListener> void fire(Set<T> listeners, final ListenerDispatcher<T> event) {
        // The set is read once per call; with no listeners nothing is queued and the event is
        // dropped.
        for (final T listener : listeners) {
            // One task per listener rather than one for all, so each listener call is scheduled on
            // its own; the lambda captures this listener and the shared event, so every listener
            // receives the same event object.
            mEventDispatcher.fire(() -> event.dispatch(listener));
        }
    }

    // ----- bus events -----

    @Subscribe
    public void onAccessoryComponentEvent(AccessoryComponentEvent event) {
        // The bus event object itself is the dispatcher, so no internal event is built here.
        fire(mAccessoryComponentListeners, event);
    }

    @Subscribe
    public void onProviderComponentEvent(ProviderComponentEvent event) {
        // Same pattern for provider component events.
        fire(mProviderComponentListeners, event);
    }

    // ----- accessory connection -----

    public void onAccessoryConnectSuccess(Accessory accessory) {
        // The first constructor argument is true on the connect and cancel-connect paths and false
        // on the disconnect paths.
        fire(mAccessoryConnectionStateListeners, new AccessoryConnectionStateChangedInternalEvent(true, accessory));
    }

    /**
     * The reader's serial number is only logged; listeners get the accessory.
     */
    public void onAccessoryConnectSuccess(Accessory accessory, AccessoryConnectCallback.DeviceInformation deviceInformation) {
        // deviceInformation must not be null, since its serial number is read for this line; the
        // log is the only place the serial number goes.
        Log.i(TAG, "accessory connected: " + accessory + " serial number: " + deviceInformation.getSerialNumber());
        onAccessoryConnectSuccess(accessory);
    }

    public void onAccessoryConnectFailure(MposError error) {
        // No accessory is passed here, only the error; listeners get the connect flag with the
        // error alone.
        fire(mAccessoryConnectionStateListeners, new AccessoryConnectionStateChangedInternalEvent(true, error));
    }

    public void onAccessoryDisconnectSuccess(Accessory accessory) {
        // false marks the disconnect path; on success the accessory is passed without an error.
        fire(mAccessoryConnectionStateListeners, new AccessoryConnectionStateChangedInternalEvent(false, accessory));
    }

    public void onAccessoryDisconnectFailure(Accessory accessory, MposError error) {
        // Carries the accessory as well as the error, unlike a connect failure.
        fire(mAccessoryConnectionStateListeners, new AccessoryConnectionStateChangedInternalEvent(false, accessory, error));
    }

    public void onAccessoryCancelConnectSuccess(Accessory accessory) {
        AccessoryConnectionStateChangedInternalEvent event = new AccessoryConnectionStateChangedInternalEvent(true, accessory);
        // The cancel flag is set after construction and before fire, so the event is complete
        // before any dispatch is queued; without it a cancelled connect would build the same event
        // as a normal one.
        event.setCancelConnect(true);
        fire(mAccessoryConnectionStateListeners, event);
    }

    public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) {
        AccessoryConnectionStateChangedInternalEvent event = new AccessoryConnectionStateChangedInternalEvent(true, accessory, error);
        // Same order as above: flag set before fire.
        event.setCancelConnect(true);
        fire(mAccessoryConnectionStateListeners, event);
    }

    /**
     * No listener of the SDK takes Bluetooth pairing events; they are logged.
     */
    public void onAccessoryPaired(String bluetoothIdentifier) {
        Log.i(TAG, "accessory paired: " + bluetoothIdentifier);
    }

    public void onPairingRequired(BlePair[] blePairs) {
        // Arrays.toString prints each candidate through its toString, or the text null for a null
        // array.
        Log.i(TAG, "pairing required, candidates: " + Arrays.toString(blePairs));
    }

    public void onAccessorySelectionRequired(BlePair... pairs) {
        // Varargs, so a call with no candidates logs an empty list [].
        Log.i(TAG, "accessory selection required, candidates: " + Arrays.toString(pairs));
    }

    // ----- accessory provisioning and update -----

    public void onAccessoryProvisionSuccess(Accessory accessory) {
        // Success and failure share the listener set; only the presence of an error differs.
        fire(mAccessoryProvisionListeners, new AccessoryProvisionInternalEvent(accessory));
    }

    public void onAccessoryProvisionFailure(Accessory accessory, MposError error) {
        fire(mAccessoryProvisionListeners, new AccessoryProvisionInternalEvent(accessory, error));
    }

    /**
     * Update success carries only the accessory; the check-update methods below reuse this
     * listener set with a requirement.
     */
    public void onAccessoryUpdateSuccess(Accessory accessory) {
        fire(mAccessoryUpdateListeners, new AccessoryUpdateStateChangedInternalEvent(accessory));
    }

    public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
        fire(mAccessoryUpdateListeners, new AccessoryUpdateStateChangedInternalEvent(accessory, error));
    }

    public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement requirement) {
        // Argument order (requirement, accessory) differs from the update success and failure
        // constructors.
        fire(mAccessoryUpdateListeners, new AccessoryUpdateStateChangedInternalEvent(requirement, accessory));
    }

    /**
     * Without a requirement the event reaches the listeners as an update failure.
     */
    public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {
        fire(mAccessoryUpdateListeners, new AccessoryUpdateStateChangedInternalEvent(null, accessory, error));
    }

    // ----- transactions -----

    public void onTransactionApproved(Transaction transaction) {
        // Approved, declined and aborted each pick their own state; the failure method below picks
        // none and passes the error instead.
        fire(mTransactionListeners, new TransactionInternalEvent(TransactionInternalEvent.TransactionState.APPROVED, transaction));
    }

    public void onTransactionDeclined(Transaction transaction) {
        fire(mTransactionListeners, new TransactionInternalEvent(TransactionInternalEvent.TransactionState.DECLINED, transaction));
    }

    public void onTransactionAborted(Transaction transaction) {
        fire(mTransactionListeners, new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORTED, transaction));
    }

    public void onTransactionFailure(Transaction transaction, MposError error) {
        // No state is given; the event is built from the transaction and error alone.
        fire(mTransactionListeners, new TransactionInternalEvent(transaction, error));
    }

    public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport actionSupport) {
        // Only this state also carries the action and its action support.
        fire(mTransactionListeners, new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ACTION_REQUIRED, transaction, action, actionSupport));
    }

    public void onTransactionAbortSuccess(Transaction transaction) {
        // An abort of a known transaction goes to transaction listeners with state ABORT; success
        // and failure differ only in the error argument.
        fire(mTransactionListeners, new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORT, transaction));
    }

    public void onTransactionAbortFailure(Transaction transaction, MposError error) {
        // Same ABORT state as abort success, now with the error added.
        fire(mTransactionListeners, new TransactionInternalEvent(TransactionInternalEvent.TransactionState.ABORT, transaction, error));
    }

    /**
     * Abort of a transaction that has no transaction object (voiding listeners).
     */
    public void onTransactionAbortSuccess() {
        fire(mTransactionVoidingListeners, new AbortTransactionInternalEvent());
    }

    public void onTransactionAbortFailure(MposError error) {
        // Same voiding set; the event carries just the error.
        fire(mTransactionVoidingListeners, new AbortTransactionInternalEvent(error));
    }

    public void onTransactionRegisterSuccess(Transaction transaction) {
        // Register success and failure share one set; the failure event has no transaction.
        fire(mTransactionRegisterListeners, new TransactionRegisterInternalEvent(transaction));
    }

    public void onTransactionRegisterFailure(MposError error) {
        fire(mTransactionRegisterListeners, new TransactionRegisterInternalEvent(error));
    }

    public void onTransactionLookupWithSessionIdentifierSuccess(String sessionIdentifier, Transaction transaction) {
        // The key and the transaction are stored as given, even if they do not match each other.
        fire(mTransactionLookupWithSessionIdentifierListeners, new TransactionLookupWithSessionIdentifierInternalEvent(sessionIdentifier, transaction));
    }

    /**
     * The session identifier is taken from the transaction.
     */
    public void onTransactionLookupWithSessionIdentifierSuccess(Transaction transaction) {
        // transaction must not be null, as it is read before anything is fired.
        onTransactionLookupWithSessionIdentifierSuccess(transaction.getSessionIdentifier(), transaction);
    }

    public void onTransactionLookupWithSessionIdentifierFailure(String sessionIdentifier, MposError error) {
        // Failure passes null for the transaction and keeps the key that was looked up.
        fire(mTransactionLookupWithSessionIdentifierListeners, new TransactionLookupWithSessionIdentifierInternalEvent(sessionIdentifier, null, error));
    }

    public void onTransactionLookupWithTransactionIdentifierSuccess(String transactionIdentifier, Transaction transaction) {
        fire(mTransactionLookupWithTransactionIdentifierListeners, new TransactionLookupWithTransactionIdentifierInternalEvent(transactionIdentifier, transaction));
    }

    /**
     * The transaction identifier is taken from the transaction.
     */
    public void onTransactionLookupWithTransactionIdentifierSuccess(Transaction transaction) {
        // As in the session form, transaction must not be null.
        onTransactionLookupWithTransactionIdentifierSuccess(transaction.getIdentifier(), transaction);
    }

    public void onTransactionLookupWithTransactionIdentifierFailure(String transactionIdentifier, MposError error) {
        fire(mTransactionLookupWithTransactionIdentifierListeners, new TransactionLookupWithTransactionIdentifierInternalEvent(transactionIdentifier, null, error));
    }

    public void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions) {
        // offset and limit are handed on as given; this class does not check them against the list
        // size.
        fire(mQueryTransactionsListeners, new QueryTransactionsInternalEvent(filterParameters, includeReceipts, offset, limit, transactions));
    }

    public void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, Page<Transaction> page) {
        // A Page is unwrapped to its items, so listeners get the same list-based event whichever
        // form the caller used; the other arguments pass through unchanged.
        onQueryTransactionsSuccess(filterParameters, includeReceipts, offset, limit, page.getItems());
    }

    public void onQueryTransactionsFailure(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error) {
        // The failure event keeps all query arguments next to the error.
        fire(mQueryTransactionsListeners, new QueryTransactionsInternalEvent(filterParameters, includeReceipts, offset, limit, error));
    }

    public void onCustomerReceiptSendSuccess(String transactionIdentifier) {
        // Success is marked by a null error; the transaction identifier is sent either way.
        fire(mReceiptSendListeners, new SendCustomerReceiptInternalEvent(transactionIdentifier, null));
    }

    public void onCustomerReceiptSendFailure(String transactionIdentifier, MposError error) {
        fire(mReceiptSendListeners, new SendCustomerReceiptInternalEvent(transactionIdentifier, error));
    }

    // ----- refund, capture, tip adjust, incremental authorization -----

    public void onRefundTransactionApproved(Transaction transaction) {
        fire(mTransactionRefundListeners, new RefundTransactionInternalEvent(RefundTransactionInternalEvent.TransactionState.APPROVED, transaction));
    }

    public void onRefundTransactionDeclined(Transaction transaction) {
        fire(mTransactionRefundListeners, new RefundTransactionInternalEvent(RefundTransactionInternalEvent.TransactionState.DECLINED, transaction));
    }

    public void onRefundTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction) {
        // The error can be null: onRefundTransactionSuccess sends here a status that is neither
        // approved nor declined, with no error.
        fire(mTransactionRefundListeners, new RefundTransactionInternalEvent(transactionParameters, error, transaction));
    }

    /**
     * A refund that came back from the server: its status tells approved, declined or failed.
     */
    public void onRefundTransactionSuccess(TransactionParameters transactionParameters, Transaction transaction) {
        // Example: status APPROVED fires an approved refund event, DECLINED a declined one, and
        // any other status, null included, fires a failure carrying the transaction with a null
        // error; transaction itself must not be null.
        if (transaction.getStatus() == TransactionStatus.APPROVED) {
            onRefundTransactionApproved(transaction);
        } else if (transaction.getStatus() == TransactionStatus.DECLINED) {
            onRefundTransactionDeclined(transaction);
        } else {
            onRefundTransactionFailure(transactionParameters, null, transaction);
        }
    }

    public void onCaptureTransactionApproved(TransactionParameters transactionParameters, Transaction transaction) {
        fire(mCaptureTransactionListeners, new CaptureTransactionInternalEvent(transactionParameters, transaction));
    }

    public void onCaptureTransactionSuccess(TransactionParameters transactionParameters, Transaction transaction) {
        // Unlike refund, no status is read: every capture success is reported as approved.
        onCaptureTransactionApproved(transactionParameters, transaction);
    }

    public void onCaptureTransactionFailure(TransactionParameters transactionParameters, MposError error) {
        // Capture failure carries no transaction, only the parameters and error.
        fire(mCaptureTransactionListeners, new CaptureTransactionInternalEvent(transactionParameters, error));
    }

    public void onTipAdjustTransactionApproved(TransactionParameters transactionParameters, Transaction transaction) {
        fire(mTipAdjustTransactionListeners, new TipAdjustTransactionInternalEvent(transactionParameters, transaction));
    }

    public void onTipAdjustTransactionSuccess(TransactionParameters transactionParameters, Transaction transaction) {
        // Tip adjust success is likewise reported as approved without a status check.
        onTipAdjustTransactionApproved(transactionParameters, transaction);
    }

    public void onTipAdjustTransactionFailure(TransactionParameters transactionParameters, MposError error) {
        // Tip adjust failure also has parameters and error but no transaction.
        fire(mTipAdjustTransactionListeners, new TipAdjustTransactionInternalEvent(transactionParameters, error));
    }

    public void onIncrementalAuthorizationTransactionApproved(TransactionParameters transactionParameters, Transaction transaction) {
        // Incremental authorization has no ...Success method in this class, only this approved
        // form.
        fire(mIncrementalAuthorizationTransactionListeners, new IncrementalAuthorizationTransactionInternalEvent(transactionParameters, transaction));
    }

    public void onIncrementalAuthorizationTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction) {
        // Failure keeps the transaction as well as the error, as refund failure does.
        fire(mIncrementalAuthorizationTransactionListeners, new IncrementalAuthorizationTransactionInternalEvent(transactionParameters, error, transaction));
    }

    // ----- listeners -----

    public void addAccessoryComponentListener(AccessoryComponentListener listener) {
        // A listener already in the set is not added twice, so it still gets one dispatch per
        // event.
        mAccessoryComponentListeners.add(listener);
    }

    public void removeAccessoryComponentListener(AccessoryComponentListener listener) {
        // Removing an absent listener does nothing; dispatches already queued for it still run.
        mAccessoryComponentListeners.remove(listener);
    }

    public void addAccessoryConnectionStateListener(AccessoryConnectionStateListener listener) {
        // Connection listeners get connect, disconnect and cancel-connect outcomes through this
        // one set.
        mAccessoryConnectionStateListeners.add(listener);
    }

    public void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener listener) {
        mAccessoryConnectionStateListeners.remove(listener);
    }

    public void addAccessoryProvisionListener(AccessoryProvisionListener listener) {
        mAccessoryProvisionListeners.add(listener);
    }

    public void removeAccessoryProvisionListener(AccessoryProvisionListener listener) {
        mAccessoryProvisionListeners.remove(listener);
    }

    public void addAccessoryUpdateListener(AccessoryUpdateListener listener) {
        // Update listeners get update results and update-check results alike.
        mAccessoryUpdateListeners.add(listener);
    }

    public void removeAccessoryUpdateListener(AccessoryUpdateListener listener) {
        mAccessoryUpdateListeners.remove(listener);
    }

    public void addCaptureTransactionListener(CaptureTransactionListener listener) {
        mCaptureTransactionListeners.add(listener);
    }

    public void removeCaptureTransactionListener(CaptureTransactionListener listener) {
        mCaptureTransactionListeners.remove(listener);
    }

    public void addIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener) {
        mIncrementalAuthorizationTransactionListeners.add(listener);
    }

    public void removeIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener) {
        mIncrementalAuthorizationTransactionListeners.remove(listener);
    }

    public void addProviderComponentListener(ProviderComponentListener listener) {
        mProviderComponentListeners.add(listener);
    }

    public void removeProviderComponentListener(ProviderComponentListener listener) {
        mProviderComponentListeners.remove(listener);
    }

    public void addQueryTransactionsListener(QueryTransactionsListener listener) {
        // Query listeners get both list and Page results, since the Page form is unwrapped first.
        mQueryTransactionsListeners.add(listener);
    }

    public void removeQueryTransactionsListener(QueryTransactionsListener listener) {
        mQueryTransactionsListeners.remove(listener);
    }

    public void addReceiptSendListener(SendCustomerReceiptListener listener) {
        mReceiptSendListeners.add(listener);
    }

    public void removeReceiptSendListener(SendCustomerReceiptListener listener) {
        mReceiptSendListeners.remove(listener);
    }

    public void addTipAdjustTransactionListener(TipAdjustTransactionListener listener) {
        mTipAdjustTransactionListeners.add(listener);
    }

    public void removeTipAdjustTransactionListener(TipAdjustTransactionListener listener) {
        mTipAdjustTransactionListeners.remove(listener);
    }

    public void addTransactionListener(TransactionListener listener) {
        // Transaction listeners also receive aborts of known transactions; aborts without a
        // transaction go to the voiding set.
        mTransactionListeners.add(listener);
    }

    public void removeTransactionListener(TransactionListener listener) {
        mTransactionListeners.remove(listener);
    }

    public void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
        mTransactionLookupWithSessionIdentifierListeners.add(listener);
    }

    public void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
        mTransactionLookupWithSessionIdentifierListeners.remove(listener);
    }

    public void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
        mTransactionLookupWithTransactionIdentifierListeners.add(listener);
    }

    public void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
        mTransactionLookupWithTransactionIdentifierListeners.remove(listener);
    }

    public void addTransactionRefundListener(RefundTransactionListener listener) {
        mTransactionRefundListeners.add(listener);
    }

    public void removeTransactionRefundListener(RefundTransactionListener listener) {
        mTransactionRefundListeners.remove(listener);
    }

    public void addTransactionRegisterListener(TransactionRegisterListener listener) {
        mTransactionRegisterListeners.add(listener);
    }

    public void removeTransactionRegisterListener(TransactionRegisterListener listener) {
        mTransactionRegisterListeners.remove(listener);
    }

    public void addTransactionVoidingListener(AbortTransactionListener listener) {
        // Pairs with the no-transaction abort methods only.
        mTransactionVoidingListeners.add(listener);
    }

    public void removeTransactionVoidingListener(AbortTransactionListener listener) {
        mTransactionVoidingListeners.remove(listener);
    }
}
