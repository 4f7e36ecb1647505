package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import java.util.List;

/**
 * Result of querying the stored transactions: the transactions, or the error.
 */
public interface QueryTransactionsListener {

    /**
     * The query arguments come with the result, so each page can be matched to its request.
     */
    void onCompleted(FilterParameters filterParameters, boolean includeImportedTransactions, int skip, int limit, List<Transaction> transactions, MposError error);
}
