package io.mpos.transactionprovider;

/**
 * A BasicTransactionProcessListener that is also told when the transaction has been registered.
 */
public interface BasicTransactionProcessWithRegistrationListener extends BasicTransactionProcessListener, RegisteringTransactionProcessListener {
}
