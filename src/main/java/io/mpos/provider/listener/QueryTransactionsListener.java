/*
 * Reports the outcome of a paged transaction query; both callbacks repeat the filter, receipt
 * flag, offset and limit of the request.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;
import java.util.List;

/**
 * Result of querying transactions.
 */
public interface QueryTransactionsListener extends MposListener {

    /**
     * Receives the page of transactions found.
     */
    void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions);

    void onQueryTransactionsFailure(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error);
}
