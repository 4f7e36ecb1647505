/*
 * Serves transaction history from local offline storage rather than from a backend. Each listing
 * or single-transaction request runs a storage-backed service on a Bolts background task. The
 * service's callback reports the outcome to the caller's listener, while a continuation reports
 * any exception or cancellation of the task itself as a DefaultMposError. The storage manager and
 * receipt provider given to the constructor are shared by both fetch paths, and transaction detail
 * lookup is rejected outright.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

public class OfflineTransactionListProcessor extends TransactionHistoryOperations {

    /**
     * Receipt provider handed unchanged to every list and load service this class creates.
     */
    private final ReceiptProvider processingContext;

    /**
     * The transaction storage is read from this manager anew on each request rather than kept in a
     * field.
     */
    private final LegacyOfflineStorageManager storageManager;

    public OfflineTransactionListProcessor(final Provider provider, final LegacyOfflineStorageManager manager, final ReceiptProvider processingContext) {
        super(provider);
        this.storageManager = manager;
        this.processingContext = processingContext;
    }

    @Override
    public void fetchTransactions(final FilterParameters parameters, final boolean attachReceipts, final int offset, final int limit, final TransactionQueryListener transactionQueryListener) {
        // Returns at once and runs the listing on a Bolts background thread. continueWith runs
        // afterwards whether the task succeeded, faulted or was cancelled, so
        // reportFilteredTransactionsFailure must check the outcome itself.
        Task.callInBackground(() -> fetchFilteredTransactions(offset, limit, attachReceipts, transactionQueryListener, parameters)).continueWith(task -> reportFilteredTransactionsFailure(transactionQueryListener, parameters, attachReceipts, offset, limit, task));
    }

    /**
     * Continuation for fetchTransactions. It stays silent on a normal finish, because results
     * reach the listener through the service callback. It turns a task exception or cancellation
     * into a listener failure that echoes the original query arguments.
     */
    private static Void reportFilteredTransactionsFailure(final TransactionQueryListener transactionQueryListener, final FilterParameters parameters, final boolean attachReceipts, final int offset, final int limit, final Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            transactionQueryListener.failure(parameters, attachReceipts, offset, limit, new DefaultMposError(task.getError()));
        }
        return null;
    }

    /**
     * Builds a ListTransactionsService over the current storage with the requested offset, limit
     * and receipt flag, and adapts its untyped callback to the listener. The FilterParameters are
     * not given to the service; they are only echoed back in the listener calls. It returns null
     * to fit the Callable shape that Task.callInBackground needs.
     */
    private Void fetchFilteredTransactions(final int offset, final int limit, final boolean attachReceipts, final TransactionQueryListener transactionQueryListener, final FilterParameters parameters) throws Exception {
        ListTransactionsService service = new ListTransactionsService(this.storageManager.getTransactionStorage(), offset, limit, attachReceipts, this.processingContext, new ResultCallback2() {
            public void handleTransactions(final List<Transaction> result) {
                transactionQueryListener.success(parameters, attachReceipts, offset, limit, result);
            }

            @Override
            public void onFailure(final MposError error) {
                transactionQueryListener.failure(parameters, attachReceipts, offset, limit, error);
            }

            @Override
            public void onSuccess(final Object result) {
                // Any result that is not a List makes this cast throw ClassCastException inside
                // the callback. The element type is not checked at runtime.
                handleTransactions((List<Transaction>) result);
            }
        });
        service.load();
        return null;
    }

    @Override
    public void fetchTransactionDetails(final String transactionIdentifier, final String accessoryIdentifier, final StringResultListener stringResultListener) {
        // Throws synchronously on the caller's thread instead of notifying stringResultListener,
        // so callers in offline mode get an unchecked exception rather than a listener failure.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not supported in the offline mode");
    }

    @Override
    public void fetchTransactionForAccessory(final String transactionIdentifier, final String accessoryIdentifier, final AccessoryTransactionListener accessoryTransactionListener) {
        // Uses the same background-plus-continuation pattern as fetchTransactions, but for one
        // transaction looked up by identifier. accessoryIdentifier is not used.
        Task.callInBackground(() -> fetchTransactionById(transactionIdentifier, accessoryTransactionListener)).continueWith(task -> reportTransactionByIdFailure(accessoryTransactionListener, transactionIdentifier, task));
    }

    /**
     * Like the listing continuation, it reports only task-level errors and keys the failure by the
     * requested identifier.
     */
    private static Void reportTransactionByIdFailure(final AccessoryTransactionListener accessoryTransactionListener, final String transactionIdentifier, final Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            accessoryTransactionListener.failure(transactionIdentifier, new DefaultMposError(task.getError()));
        }
        return null;
    }

    private Void fetchTransactionById(final String transactionIdentifier, final AccessoryTransactionListener accessoryTransactionListener) throws Exception {
        LoadTransactionService service = new LoadTransactionService(transactionIdentifier, this.storageManager.getTransactionStorage(), this.processingContext, new ResultCallback2() {
            public void handleTransaction(final Transaction result) {
                // The only success path, so offline lookups always hand the listener capabilities
                // built from false.
                accessoryTransactionListener.success(transactionIdentifier, result, new AdditionalAccessoryCapabilities(false));
            }

            @Override
            public void onFailure(final MposError error) {
                accessoryTransactionListener.failure(transactionIdentifier, error);
            }

            @Override
            public void onSuccess(final Object result) {
                handleTransaction((Transaction) result);
            }
        });
        service.load();
        return null;
    }
}
