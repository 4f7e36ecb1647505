/*
 * Callback for a paged transaction query: both outcomes echo the filter parameters, sort
 * direction, offset and limit, with either the transactions or an MposError.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

public interface TransactionQueryListener {
    void success(FilterParameters filterParameters, boolean isSortAscending, int offset,
                 int limit, List<Transaction> transactions);

    void failure(FilterParameters filterParameters, boolean isSortAscending, int offset,
                 int limit, MposError error);
}
