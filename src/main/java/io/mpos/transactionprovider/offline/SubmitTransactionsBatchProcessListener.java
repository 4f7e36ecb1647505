package io.mpos.transactionprovider.offline;

/**
 * Told when the submission of the stored offline transactions has ended.
 */
public interface SubmitTransactionsBatchProcessListener {

    /**
     * The details carry the error too, so there is no separate error argument.
     */
    void onCompleted(SubmitTransactionsBatchProcessDetails details);
}
