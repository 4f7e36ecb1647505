/*
 * Offline entry point for transaction work: validates arguments, guards against overlapping work
 * with the shared ProcessTracker, and starts the matching process or provider call. Card
 * transactions and amendments are built by the TransactionProcessFactory, while batch submission,
 * deletes, lookups and queries run here or in small process classes. Each of those four increments
 * a tracker counter or sets a flag before starting, and clears it in its completion callback
 * before the caller's listener is told. As a result, the tracker reflects finished work by the
 * time the caller hears of it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.DeleteStoredConfigurationsListener;
import io.mpos.transactionprovider.DeleteStoredTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.LookupTransactionListener;
import io.mpos.transactionprovider.QueryTransactionsListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.SubmitTransactionsBatchProcess;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.offline.OfflineModule;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessDetails;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Arrays;
import java.util.List;

public class OfflineTransactionModule implements OfflineModule {

    private final DefaultProvider defaultProvider;
    private final ProcessTracker processTracker;
    private final TransactionProcessFactory processFactory;
    private final Profiler profiler;

    public OfflineTransactionModule(Provider provider, ProcessTracker processTracker, TransactionProcessFactory processFactory, Profiler profiler) {
        // Throws ClassCastException unless the provider is a DefaultProvider.
        this.defaultProvider = (DefaultProvider) provider;
        this.processTracker = processTracker;
        this.processFactory = processFactory;
        this.profiler = profiler;
    }

    @Override
    public SubmitTransactionsBatchProcess submitTransactionsBatch(final SubmitTransactionsBatchProcessListener listener) {
        ParameterValidator.checkNull(Arrays.asList(new Object[]{listener}), Arrays.asList(new String[]{"listener"}));
        // Only one batch submission may run at a time; a second call while the flag is set throws
        // TRANSACTION_BUSY.
        if (processTracker.isBatchSubmissionProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A process is already ongoing!");
        }
        // The caller's listener is wrapped so the ongoing flag is cleared before it is notified.
        OfflineSubmitTransactionsBatchProcess process = new OfflineSubmitTransactionsBatchProcess(defaultProvider, new SubmitTransactionsBatchProcessListener() {

            @Override
            public void onCompleted(SubmitTransactionsBatchProcessDetails submitTransactionsBatchProcessDetails) {
                notifyBatchSubmitted(listener, submitTransactionsBatchProcessDetails);
            }

        }, profiler);
        // The flag is set before start, so a completion that fires during start clears it instead
        // of being overwritten afterwards.
        processTracker.setBatchSubmissionProcessOngoing(true);
        process.start();
        return process;
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters, TransactionProcessListener listener) {
        // processParameters is not part of the null check and is passed to the factory as given.
        ParameterValidator.checkNull(Arrays.asList(new Object[]{transactionParameters, accessoryParameters, listener}), Arrays.asList(new String[]{"transactionParameters", "accessoryParameters", "listener"}));
        // Rejected with TRANSACTION_BUSY while the tracker reports a card process ongoing.
        if (processTracker.isCardProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A process is already ongoing!");
        }
        // The factory builds the offline card process, which is started before being returned, so
        // the caller gets a running process.
        StartableTransactionProcess process = processFactory.createOfflineStartProcess(transactionParameters, accessoryParameters, processParameters, listener);
        process.start();
        return process;
    }

    @Override
    public TransactionProcess amendTransaction(TransactionParameters transactionParameters, BasicTransactionProcessListener listener) {
        // No busy check is made here; the amendment process is created and started straight away.
        ParameterValidator.checkNull(Arrays.asList(new Object[]{transactionParameters, listener}), Arrays.asList(new String[]{"transactionParameters", "listener"}));
        StartableTransactionProcess process = processFactory.createOfflineAmendmentProcess(transactionParameters, listener);
        process.start();
        return process;
    }

    @Override
    public void lookupTransaction(final String transactionIdentifier, final LookupTransactionListener listener) {
        // Only the identifier is validated; the listener is used as given.
        ParameterValidator.checkNullOrEmpty(Arrays.asList(new String[]{transactionIdentifier}), Arrays.asList(new String[]{"transactionIdentifier"}));
        processTracker.incrementNonCardProcessOngoing();
        // Profiling is reset with the offline mode when the lookup starts and persisted only when
        // its matching result arrives.
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, TransactionMode.OFFLINE);
        // Provider lookup listeners are shared, so each callback compares the identifier and
        // ignores results for other lookups. On a match it decrements the tracker, unregisters
        // itself and persists the profiler before notifying, so only the first matching result is
        // delivered.
        defaultProvider.addTransactionLookupWithTransactionIdentifierListener(new TransactionLookupWithTransactionIdentifierListener() {

            @Override
            public void onTransactionLookupWithTransactionIdentifierSuccess(String identifier, Transaction transaction) {
                if (identifier != null && identifier.equals(transactionIdentifier)) {
                    processTracker.decrementNonCardProcessOngoing();
                    defaultProvider.removeTransactionLookupWithTransactionIdentifierListener(this);
                    profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
                    // On success the error argument is null; on failure the transaction argument
                    // is null.
                    listener.onCompleted(transactionIdentifier, transaction, null);
                }
            }

            @Override
            public void onTransactionLookupWithTransactionIdentifierFailure(String identifier, MposError error) {
                if (identifier != null && identifier.equals(transactionIdentifier)) {
                    processTracker.decrementNonCardProcessOngoing();
                    defaultProvider.removeTransactionLookupWithTransactionIdentifierListener(this);
                    profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
                    listener.onCompleted(transactionIdentifier, null, error);
                }
            }

        });
        // The listener is registered before the lookup starts, so a result reported during this
        // call is still received.
        defaultProvider.lookupTransactionWithTransactionIdentifierOffline(transactionIdentifier);
    }

    @Override
    public void queryTransactions(FilterParameters filterParameters, boolean includeImportedTransactions, int skip, int limit, final QueryTransactionsListener listener) {
        // A null filter is replaced by one built from an unmodified Builder.
        if (filterParameters == null) {
            filterParameters = new FilterParameters.Builder().build();
        }
        processTracker.incrementNonCardProcessOngoing();
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER, TransactionMode.OFFLINE);
        // Unlike the lookup listener, this callback does not compare the request parameters, so it
        // completes on the first query result the provider reports while it is registered. The
        // parameters handed to the caller come from the provider's callback, not from this call.
        defaultProvider.addQueryTransactionsListener(new io.mpos.provider.listener.QueryTransactionsListener() {

            @Override
            public void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean includeImportedTransactions, int skip, int limit, List<Transaction> transactions) {
                processTracker.decrementNonCardProcessOngoing();
                defaultProvider.removeQueryTransactionsListener(this);
                profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
                listener.onCompleted(filterParameters, includeImportedTransactions, skip, limit, transactions, null);
            }

            @Override
            public void onQueryTransactionsFailure(FilterParameters filterParameters, boolean includeImportedTransactions, int skip, int limit, MposError error) {
                processTracker.decrementNonCardProcessOngoing();
                defaultProvider.removeQueryTransactionsListener(this);
                profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
                listener.onCompleted(filterParameters, includeImportedTransactions, skip, limit, null, error);
            }

        });
        // Issued after registration so an immediate result is not missed.
        defaultProvider.queryTransactionsOffline(filterParameters, includeImportedTransactions, skip, limit);
    }

    @Override
    public void deleteStoredConfigurations(final DeleteStoredConfigurationsListener listener) {
        ParameterValidator.checkNull(Arrays.asList(new Object[]{listener}), Arrays.asList(new String[]{"listener"}));
        // Incremented here and decremented in notifyConfigurationsDeleted when the process
        // completes, whether it succeeds or fails.
        processTracker.incrementNonCardProcessOngoing();
        (new DeleteStoredConfigurationsProcess(defaultProvider, new DeleteStoredConfigurationsListener() {

            @Override
            public void onCompleted(MposError mposError) {
                notifyConfigurationsDeleted(listener, mposError);
            }

        })).start();
    }

    @Override
    public void deleteStoredTransactions(final DeleteStoredTransactionsListener listener) {
        ParameterValidator.checkNull(Arrays.asList(new Object[]{listener}), Arrays.asList(new String[]{"listener"}));
        // Balanced by the decrement in notifyTransactionsDeleted, which runs for both outcomes.
        processTracker.incrementNonCardProcessOngoing();
        (new DeleteStoredTransactionsProcess(defaultProvider, new DeleteStoredTransactionsListener() {

            @Override
            public void onCompleted(MposError mposError) {
                notifyTransactionsDeleted(listener, mposError);
            }

        })).start();
    }

    /**
     * Decrements before forwarding, so the tracker no longer counts this work when the caller's
     * listener runs.
     */
    private void notifyTransactionsDeleted(DeleteStoredTransactionsListener listener, MposError mposError) {
        processTracker.decrementNonCardProcessOngoing();
        listener.onCompleted(mposError);
    }

    private void notifyConfigurationsDeleted(DeleteStoredConfigurationsListener listener, MposError mposError) {
        processTracker.decrementNonCardProcessOngoing();
        listener.onCompleted(mposError);
    }

    /**
     * Clears the flag before forwarding, so the caller may start another batch submission from
     * within onCompleted.
     */
    private void notifyBatchSubmitted(SubmitTransactionsBatchProcessListener listener, SubmitTransactionsBatchProcessDetails details) {
        processTracker.setBatchSubmissionProcessOngoing(false);
        listener.onCompleted(details);
    }

}
