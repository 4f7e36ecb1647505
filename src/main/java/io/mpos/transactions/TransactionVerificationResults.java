package io.mpos.transactions;

/**
 * The results of verifying a transaction's shopper data (DefaultTransactionVerificationResults holds them).
 */
public interface TransactionVerificationResults {
}
