package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

/**
 * Query result event; it echoes the request paging values back to the listener in both outcomes.
 */
public class QueryTransactionsInternalEvent extends ListenerDispatcher<QueryTransactionsListener>{
    FilterParameters mFilterParameters;
    boolean mIncludeReceipts;
    int mOffset;
    int mLimit;
    List<Transaction> mTransactions;
    MposError mError;

    /**
     * Failure event
     * @param filterParameters - the filter parameters to dispatch
     * @param includeReceipts - whether this event asks to include receipts
     * @param offset - the offset of results to dispatch
     * @param limit - the limit of results to dispatch
     * @param error - the error that occurred
     */
    public QueryTransactionsInternalEvent(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error) {
        // The transaction list is set to null on failure, so only the success callback carries
        // results.
        mFilterParameters = filterParameters;
        mIncludeReceipts = includeReceipts;
        // Offset and limit are passed through unchanged, for example offset 20 with limit 10 for
        // the third page of ten.
        mOffset = offset;
        mLimit = limit;
        mTransactions = null;
        mError = error;
    }

    /**
     * Success event
     * @param filterParameters - the filter parameters to dispatch
     * @param includeReceipts - whether this event asks to include receipts
     * @param offset - the offset of results to dispatch
     * @param limit - the limit of results to dispatch
     * @param transactions - the list of transactions to dispatch
     */
    public QueryTransactionsInternalEvent(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions){
        // The list is stored as given without copying, so later changes to it show up at dispatch.
        mFilterParameters = filterParameters;
        mIncludeReceipts = includeReceipts;
        mOffset = offset;
        mLimit = limit;
        mTransactions = transactions;
        mError = null; //should be null anyways
    }

    /**
     * Dispatch this event to the provided listener
     * @param listener the listener to dispatch this event to
     */
    @Override
    public void dispatch(QueryTransactionsListener listener) {
        // A null error selects success even when the transaction list is null.
        if(mError == null){
            listener.onQueryTransactionsSuccess(mFilterParameters, mIncludeReceipts, mOffset, mLimit, mTransactions);
        }else {
            listener.onQueryTransactionsFailure(mFilterParameters, mIncludeReceipts, mOffset, mLimit, mError);
        }
    }
}
