/*
 * Receives either the list of submitted transactions that was fetched or the error that stopped
 * the fetch.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.List;

public interface SubmittedTransactionsListener {
    void onSuccess(final List<SubmittedTransaction> submittedTransactions);

    void onError(final MposError mposError);
}
