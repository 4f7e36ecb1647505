/*
 * Declares the offline entry points, and every one of them takes a listener through which its
 * result arrives. Starting or amending a transaction returns a TransactionProcess handle, and
 * batch submission returns its own process handle. Lookup, query and the two deletions return
 * nothing and answer only through their listener. processParameters on a start carries the ordered
 * pre-payment steps built by TransactionProcessParameters.Builder.
 */
package io.mpos.transactionprovider.offline;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.DeleteStoredConfigurationsListener;
import io.mpos.transactionprovider.DeleteStoredTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.LookupTransactionListener;
import io.mpos.transactionprovider.QueryTransactionsListener;
import io.mpos.transactionprovider.SubmitTransactionsBatchProcess;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Transactions without a connection: they are stored, looked up and queried on the device and
 * submitted later in one batch.
 */
public interface OfflineModule {

    TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters, TransactionProcessListener listener);

    /**
     * Amending takes no accessory or process parameters, and its listener is the basic kind rather
     * than a full TransactionProcessListener.
     */
    TransactionProcess amendTransaction(TransactionParameters transactionParameters, BasicTransactionProcessListener listener);

    void lookupTransaction(String transactionIdentifier, LookupTransactionListener listener);

    /**
     * skip and limit travel with the filter, so a caller can ask for one page of stored matches at
     * a time.
     */
    void queryTransactions(FilterParameters filterParameters, boolean includeImportedTransactions, int skip, int limit, QueryTransactionsListener listener);

    /**
     * The outcome reaches the listener as SubmitTransactionsBatchProcessDetails, which splits the
     * submitted transactions into successful, failed and pending manual review.
     */
    SubmitTransactionsBatchProcess submitTransactionsBatch(SubmitTransactionsBatchProcessListener listener);

    /**
     * Stored configurations and stored transactions are deleted by separate calls, each reporting
     * through its own listener type.
     */
    void deleteStoredConfigurations(DeleteStoredConfigurationsListener listener);

    void deleteStoredTransactions(DeleteStoredTransactionsListener listener);
}
