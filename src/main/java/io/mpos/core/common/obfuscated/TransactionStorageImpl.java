/*
 * Persists offline transactions as LocalOfflineTransactionDTO records keyed by transaction
 * identifier, converting in both directions. Each public method logs, schedules a private worker
 * with Task.callInBackground and returns at once. The worker calls the collection, converts, and
 * reports success or a mapped MposError to the callback on the background thread. Non-storage
 * exceptions, such as a failed cast or a converter error, leave the worker, fault the task and
 * reach the FailureHandlingContinuation attached for that operation.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.offline.OfflineTransactionDtoToTransactionConverter;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class TransactionStorageImpl implements TransactionStorage {

    private final RecordCollection<LocalOfflineTransactionDTO> transactionStorage;
    private final OfflineTransactionDtoToTransactionConverter dtoToTransactionConverter;
    private final TransactionToOfflineTransactionDtoConverter transactionToDtoConverter;

    /**
     * Both converters get the same DateFormat and share one DTOConversionHelper, so dates are
     * written to and read from DTOs with one format.
     */
    public TransactionStorageImpl(RecordCollection<LocalOfflineTransactionDTO> transactionStorage,
                                  DateFormat dateFormat) {
        this.transactionStorage = transactionStorage;

        DTOConversionHelper helper = new DTOConversionHelper();
        this.dtoToTransactionConverter = new OfflineTransactionDtoToTransactionConverter(helper, dateFormat);
        this.transactionToDtoConverter = new TransactionToOfflineTransactionDtoConverter(helper, dateFormat);
    }


    /**
     * NOT_FOUND becomes TRANSACTION_REFERENCE_NOT_FOUND and INVALID_PARAMETER becomes
     * PARAMETER_INVALID, both keeping the storage message. Every other type wraps the exception
     * unchanged.
     */
    private MposError toMposError(StorageException exception) {
        switch (exception.getErrorType()) {
            case INSERT_FAILED:
            case UPDATE_FAILED:
            case DELETE_FAILED:
            case READ_FAILED:
                return new DefaultMposError(exception);

            case NOT_FOUND:
                return new DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND,
                        exception.getMessage());

            case INVALID_PARAMETER:
                return new DefaultMposError(ErrorType.PARAMETER_INVALID,
                        exception.getMessage());

            default:
                return new DefaultMposError(exception);
        }
    }

    /**
     * Removes one page of records by offset and limit. The range is not checked here and is left
     * to the collection.
     */
    private Void removeTransactionsRange(int offset, int limit, ResultCallback2<Void> callback) throws Exception {
        try {
            this.transactionStorage.deletePage(offset, limit);
            callback.onSuccess(null);
        } catch (StorageException e) {
            e.getMessage();
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    private Void loadTransactionsRange(int offset, int limit, boolean withDetails, ResultCallback2<List<Transaction>> callback) throws Exception {
        try {
            RecordList<LocalOfflineTransactionDTO> transactionListDTO;
            // Offset 0 with limit Integer.MAX_VALUE is the request for everything and uses getAll
            // instead of paging. For example, (0, MAX_VALUE) reads all records, while (0, 100) or
            // (10, MAX_VALUE) go through getPage.
            if (offset == 0 && limit == Integer.MAX_VALUE) {
                transactionListDTO = this.transactionStorage.getAll();
            } else {
                transactionListDTO = this.transactionStorage.getPage(offset, limit);
            }
            List<Transaction> transactionList = new ArrayList<>();

            for (ValueHolder<LocalOfflineTransactionDTO> holder : transactionListDTO.getValues()) {
                LocalOfflineTransactionDTO dto = holder.getValue();
                // withDetails is passed to the converter for every record, so one call yields
                // transactions of a single detail level.
                Transaction transaction = this.dtoToTransactionConverter.createTransaction(dto, withDetails);
                transactionList.add(transaction);
            }
            // The list keeps the order returned by the collection. An empty result still reaches
            // onSuccess as an empty list.
            callback.onSuccess(transactionList);
        } catch (StorageException e) {
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    /**
     * Clears the whole collection in one call, unlike removeTransactionsRange.
     */
    private Void clearTransactions(ResultCallback2<Void> callback) throws Exception {
        try {
            this.transactionStorage.deleteAll();
            callback.onSuccess(null);
        } catch (StorageException e) {
            e.getMessage();
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    private Void lookupTransactionById(String identifier, boolean withDetails, ResultCallback2<Transaction> callback) throws Exception {
        try {
            // An identifier the collection reports as NOT_FOUND reaches the callback as
            // TRANSACTION_REFERENCE_NOT_FOUND. Otherwise, the first record for the key is
            // converted.
            RecordList<LocalOfflineTransactionDTO> transactions = this.transactionStorage.get(identifier);
            LocalOfflineTransactionDTO dto = transactions.getFirst().getValue();
            Transaction transaction = this.dtoToTransactionConverter.createTransaction(dto, withDetails);
            callback.onSuccess(transaction);
        } catch (StorageException e) {
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    private Void storeUpdatedTransaction(Transaction transaction, ResultCallback2<Void> callback) throws Exception {
        try {
            // The cast requires a DefaultTransaction. Another Transaction type throws
            // ClassCastException, which is not caught here and faults the background task.
            LocalOfflineTransactionDTO dto = this.transactionToDtoConverter.createLocalOfflineTransactionDTO((DefaultTransaction) transaction);
            ValueHolder<LocalOfflineTransactionDTO> holder = new ValueHolder<LocalOfflineTransactionDTO>(dto);
            // Updates the record keyed by this transaction's identifier, the same key insert uses.
            this.transactionStorage.update(transaction.getIdentifier(), holder);
            callback.onSuccess(null);
        } catch (StorageException e) {
            e.getMessage();
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    private Void storeNewTransaction(Transaction transaction, ResultCallback2<Void> callback) throws Exception {
        try {
            LocalOfflineTransactionDTO dto = this.transactionToDtoConverter.createLocalOfflineTransactionDTO((DefaultTransaction) transaction);
            ValueHolder<LocalOfflineTransactionDTO> holder = new ValueHolder<LocalOfflineTransactionDTO>(dto);
            // The transaction identifier becomes the key for later lookupTransaction and
            // updateTransaction calls.
            this.transactionStorage.insert(transaction.getIdentifier(), holder);
            callback.onSuccess(null);
        } catch (StorageException e) {
            e.getMessage();
            callback.onFailure(toMposError(e));
        }
        return null;
    }

    @Override
    public void deleteTransactions(final int offset, final int limit, final ResultCallback2<Void> callback) {
        Log.i("TransactionsStorage", "deleteTransactionsOffset:" + offset + " limit:" + limit);
        // continueWith runs after the task whatever its outcome, so the continuation built from
        // the label and callback sees any exception the worker did not catch itself.
        Task.callInBackground(() -> removeTransactionsRange(offset, limit, callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Delete transactions", callback));
    }

    @Override
    public void queryTransactions(final int offset, final int limit, final boolean withDetails, final ResultCallback2<List<Transaction>> callback) {
        Log.i("TransactionsStorage", "queryTransaction");
        Task.callInBackground(() -> loadTransactionsRange(offset, limit, withDetails, callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Query transaction", callback));
    }

    @Override
    public void deleteAllTransactions(final ResultCallback2<Void> callback) {
        Log.i("TransactionsStorage", "deleteAllTransactions");
        Task.callInBackground(() -> clearTransactions(callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Delete all transactions", callback));
    }


    @Override
    public void insertTransaction(final Transaction transaction, final ResultCallback2<Void> callback) {
        Log.i("TransactionsStorage", "insertTransaction");
        Task.callInBackground(() -> storeNewTransaction(transaction, callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Insert transaction", callback));
    }

    @Override
    public void lookupTransaction(final String identifier, final boolean withDetails, final ResultCallback2<Transaction> callback) {
        Log.i("TransactionsStorage", "lookupTransaction");
        Task.callInBackground(() -> lookupTransactionById(identifier, withDetails, callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Lookup transaction", callback));
    }

    @Override
    public void updateTransaction(final Transaction transaction, final ResultCallback2<Void> callback) {
        Log.i("TransactionsStorage", "updateTransaction");
        Task.callInBackground(() -> storeUpdatedTransaction(transaction, callback))
                .continueWith(FailureHandlingContinuation.forFailureListener("Update transaction", callback));
    }

}
