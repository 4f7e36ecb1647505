package io.mpos.transactionprovider;

/**
 * A transaction process that runs once started.
 */
public interface StartableTransactionProcess extends TransactionProcess {

    void start();
}
