package io.mpos.provider.listener;

import io.mpos.errors.MposError;

/**
 * Callback handler for the result of an attempt to abort a transaction.
 */
public interface AbortTransactionListener extends MposListener {

    /**
     * called when the ongoing transaction was aborted successfully.
     */
    void onTransactionAbortSuccess();

    /**
     * called when an attempt to abort the ongoing transaction failed.
     * @param error error happened
     */
    void onTransactionAbortFailure(MposError error);

}
