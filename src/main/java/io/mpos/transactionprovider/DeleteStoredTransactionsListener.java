package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * Result of deleting the stored transactions; the error is null on success.
 */
public interface DeleteStoredTransactionsListener {

    /**
     * Deleting hands back no data, so the error is the only argument.
     */
    void onCompleted(MposError error);
}
