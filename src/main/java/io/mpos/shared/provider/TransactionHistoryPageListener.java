/*
 * Turns the query callback, which echoes filter, sort flag, offset and limit, into a single page
 * of transactions, so subclasses implement only the page success and the plain error failure.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.TransactionQueryListener;
import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactionprovider.FilterParameters;

import java.util.List;

/**
 * Receives the result of a transaction query as one page; the echoed query parameters are
 * dropped.
 */
public abstract class TransactionHistoryPageListener implements TransactionQueryListener {

    public abstract void success(Page<Transaction> page);

    public abstract void failure(MposError error);

    @Override
    public final void success(FilterParameters filterParameters, boolean isSortAscending, int offset, int limit, List<Transaction> transactions) {
        // The list is wrapped as handed over; offset, limit and sort flag are not carried into the
        // page.
        success(new Page<>(transactions));
    }

    @Override
    public final void failure(FilterParameters filterParameters, boolean isSortAscending, int offset, int limit, MposError error) {
        failure(error);
    }
}
