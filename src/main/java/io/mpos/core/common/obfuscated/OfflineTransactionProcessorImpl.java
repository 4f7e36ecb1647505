/*
 * Runs the offline counterparts of transaction execution, finalization, voiding, refunding,
 * registration and metrics storage. Every public method returns at once after scheduling a private
 * worker on a Bolts background task. The worker builds one service around the storage or
 * configuration it needs, plus a ResultCallback2 that casts the untyped result and forwards it to
 * the caller's listener. A continuation attached to each task reports an exception or cancellation
 * of the task as a DefaultMposError. Configuration is used only for registration, the provider
 * mode only for execution and the profiler only for metrics. The userLocale, locale and
 * accessoryDetails arguments are not used.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.OfflineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Locale;

public class OfflineTransactionProcessorImpl implements OfflineTransactionProcessor {

    /**
     * Handed to the execute, finalize, void and refund services; registration and metrics do not
     * use it.
     */
    private final ReceiptProvider processingContext;
    private final Configuration configuration;
    private final LegacyOfflineStorageManager storageManager;
    private final ProviderMode providerMode;
    private final Profiler profiler;


    public OfflineTransactionProcessorImpl(final Configuration configuration, final LegacyOfflineStorageManager storageManager, final ReceiptProvider processingContext, final ProviderMode providerMode, final Profiler profiler) {
        this.configuration = configuration;
        this.storageManager = storageManager;
        this.processingContext = processingContext;
        this.providerMode = providerMode;
        this.profiler = profiler;
    }

    @Override
    public void executeTransaction(final Transaction transaction, final Locale userLocale, final TransactionStatusListener transactionStatusListener) {
        // The background task and its continuation are chained, so reportExecuteFailure runs after
        // the worker returns or throws, whatever the outcome.
        Task.callInBackground(() -> executeTransactionInternal(transaction, transactionStatusListener)).continueWith(task -> reportExecuteFailure(transactionStatusListener, transaction, task));
    }

    /**
     * Reports only task-level errors. Successes and service failures go through the callback, so a
     * normally completed task produces no call here.
     */
    private static Void reportExecuteFailure(final TransactionStatusListener transactionStatusListener, final Transaction transaction, final Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            transactionStatusListener.onFailure(transaction, new DefaultMposError(task.getError()));
        }
        return null;
    }

    /**
     * Constructs ExecuteOfflineService with the provider mode and the current transaction storage,
     * then starts it with execute(). On failure the callback passes the original transaction, not
     * one produced by the service.
     */
    private Void executeTransactionInternal(final Transaction transaction, final TransactionStatusListener transactionStatusListener) throws Exception {
        ExecuteOfflineService executeService = new ExecuteOfflineService(transaction, this.providerMode, this.storageManager.getTransactionStorage(), this.processingContext, new ResultCallback2() {
            public void handleTransaction(final Transaction result) {
                transactionStatusListener.onSuccess(result);
            }

            @Override
            public void onFailure(final MposError error) {
                transactionStatusListener.onFailure(transaction, error);
            }

            @Override
            public void onSuccess(final Object result) {
                // A result that is not a Transaction makes this cast throw ClassCastException
                // inside the callback. The same holds for the finalize, void, refund and register
                // callbacks below.
                handleTransaction((Transaction) result);
            }
        });
        executeService.execute();
        return null;
    }

    @Override
    public void finalizeTransaction(final Transaction transaction, final Locale userLocale, final TransactionUpdateListener transactionUpdateListener) {
        Task.callInBackground(() -> finalizeTransactionInternal(transaction, transactionUpdateListener)).continueWith(task -> reportFinalizeFailure(transactionUpdateListener, transaction, task));
    }

    private static Void reportFinalizeFailure(final TransactionUpdateListener transactionUpdateListener, final Transaction transaction, final Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            transactionUpdateListener.onFailure(transaction, new DefaultMposError(task.getError()));
        }
        return null;
    }

    /**
     * Unlike execution, finalization takes no provider mode and is started through
     * finalizeTransaction() rather than execute().
     */
    private Void finalizeTransactionInternal(final Transaction transaction, final TransactionUpdateListener transactionUpdateListener) throws Exception {
        FinalizeOfflineService finalizeService = new FinalizeOfflineService(
                transaction,
                this.storageManager.getTransactionStorage(),
                this.processingContext,
                new ResultCallback2() {
                    public void handleTransaction(final Transaction result) {
                        transactionUpdateListener.onSuccess(result);
                    }

                    @Override
                    public void onFailure(final MposError error) {
                        // The listener always receives the transaction passed in, since the
                        // service reports only an error on failure.
                        transactionUpdateListener.onFailure(transaction, error);
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        handleTransaction((Transaction) result);
                    }
                });
        finalizeService.finalizeTransaction();
        return null;
    }

    @Override
    public void voidTransaction(final Transaction transaction, final Locale userLocale, final TransactionListener2 transactionListener) {
        Task.callInBackground(() -> voidTransactionInternal(transaction, transactionListener)).continueWith(task -> reportVoidFailure(transactionListener, transaction, task));
    }

    private static Void reportVoidFailure(final TransactionListener2 transactionListener, final Transaction transaction, final Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            transactionListener.failure(transaction, new DefaultMposError(task.getError()));
        }
        return null;
    }

    /**
     * Voiding uses the same storage and receipt provider as finalization, but the service is
     * started with execute() and the listener uses success/failure instead of onSuccess/onFailure.
     */
    private Void voidTransactionInternal(final Transaction transaction, final TransactionListener2 transactionListener) throws Exception {
        VoidOfflineService voidService = new VoidOfflineService(
                transaction,
                this.storageManager.getTransactionStorage(),
                this.processingContext,
                new ResultCallback2() {
                    public void handleTransaction(final Transaction result) {
                        transactionListener.success(result);
                    }

                    @Override
                    public void onFailure(final MposError error) {
                        transactionListener.failure(transaction, error);
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        handleTransaction((Transaction) result);
                    }
                });
        voidService.execute();
        return null;
    }

    @Override
    public void refundTransactionV21(final TransactionParameters parameters, final Locale locale, final TransactionOutcomeListener transactionOutcomeListener) {
        // Refund starts from TransactionParameters, not an existing Transaction. Neither the
        // continuation nor the failure callback has a transaction to pass, so both report only the
        // error.
        Task.callInBackground(() -> refundTransactionInternal(parameters, transactionOutcomeListener)).continueWith(task -> reportRefundFailure(transactionOutcomeListener, task));
    }

    private static Void reportRefundFailure(final TransactionOutcomeListener transactionOutcomeListener, final Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            transactionOutcomeListener.failure(new DefaultMposError(task.getError()));
        }
        return null;
    }

    private Void refundTransactionInternal(final TransactionParameters parameters, final TransactionOutcomeListener transactionOutcomeListener) throws Exception {
        // The refunded transaction exists only once the service delivers it through onSuccess.
        RefundOfflineService refundService = new RefundOfflineService(
                parameters,
                this.storageManager.getTransactionStorage(),
                this.processingContext,
                new ResultCallback2() {
                    public void handleTransaction(final Transaction result) {
                        transactionOutcomeListener.success(result);
                    }

                    @Override
                    public void onFailure(final MposError error) {
                        transactionOutcomeListener.failure(error);
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        handleTransaction((Transaction) result);
                    }
                });
        refundService.execute();
        return null;
    }

    @Override
    public void registerTransaction(final TransactionParameters transactionParameters, final AccessoryDetails accessoryDetails, final TransactionCapabilitiesListener transactionCapabilitiesListener) {
        // accessoryDetails is dropped; registration depends only on the parameters and
        // configuration.
        Task.callInBackground(() -> registerTransactionInternal(transactionParameters, transactionCapabilitiesListener)).continueWith(task -> reportRegisterFailure(transactionCapabilitiesListener, task));
    }

    private static Void reportRegisterFailure(final TransactionCapabilitiesListener transactionCapabilitiesListener, final Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            transactionCapabilitiesListener.failure(new DefaultMposError(task.getError()));
        }
        return null;
    }

    /**
     * Registration needs the configuration but no storage or receipt provider. The created
     * transaction is returned with capabilities built from false, the same value the offline
     * history lookup uses.
     */
    private Void registerTransactionInternal(final TransactionParameters transactionParameters, final TransactionCapabilitiesListener transactionCapabilitiesListener) throws Exception {
        RegisterOfflineService registerService = new RegisterOfflineService(
                transactionParameters,
                this.configuration,
                new ResultCallback2() {
                    public void handleTransaction(final Transaction result) {
                        transactionCapabilitiesListener.success(result, new AdditionalAccessoryCapabilities(false));
                    }

                    @Override
                    public void onFailure(final MposError error) {
                        transactionCapabilitiesListener.failure(error);
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        handleTransaction((Transaction) result);
                    }
                });
        registerService.register();
        return null;
    }

    @Override
    public void sendTransactionMetrics(final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        // Metrics go to the metrics storage rather than the transaction storage, and the listener
        // receives this processor as the operation source.
        Task.callInBackground(() -> sendMetrics(listener)).continueWith(task -> reportMetricsFailure(listener, task));
    }

    /**
     * An instance method, unlike the other report methods, because the failure call passes this
     * processor as the source.
     */
    private Void reportMetricsFailure(final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener, final Task task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            listener.onOperationFailure(this, new DefaultMposError(task.getError()));
        }
        return null;
    }

    private Void sendMetrics(final GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) throws Exception {
        StoreMetricsService service = new StoreMetricsService(
                this.profiler,
                this.storageManager.getMetricsStorage(),
                new ResultCallback2() {

                    public void notifySuccess() {
                        // OfflineTransactionProcessorImpl.this is needed because a plain this here
                        // would be the anonymous callback, not the TransactionProcessor the
                        // listener expects.
                        listener.onOperationSuccess(OfflineTransactionProcessorImpl.this, null);
                    }

                    @Override
                    public void onFailure(final MposError error) {
                        listener.onOperationFailure(OfflineTransactionProcessorImpl.this, error);
                    }

                    @Override
                    public void onSuccess(final Object result) {
                        // The service's result object is ignored, and success is reported with
                        // null to match the listener's Void value type.
                        notifySuccess();
                    }
                });

        // Started through storeMetrics(). Any exception it throws faults the task and reaches
        // reportMetricsFailure.
        service.storeMetrics();
        return null;
    }
}
