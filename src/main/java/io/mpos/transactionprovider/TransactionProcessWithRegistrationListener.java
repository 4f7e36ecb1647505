package io.mpos.transactionprovider;

/**
 * A TransactionProcessListener that is also told when the transaction has been registered.
 */
public interface TransactionProcessWithRegistrationListener extends TransactionProcessListener, RegisteringTransactionProcessListener {
}
