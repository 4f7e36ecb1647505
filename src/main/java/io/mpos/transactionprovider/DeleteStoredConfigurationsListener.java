package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * Result of deleting the stored configurations; the error is null on success.
 */
public interface DeleteStoredConfigurationsListener {

    /**
     * Deleting hands back no data, so the error is the only argument.
     */
    void onCompleted(MposError error);
}
