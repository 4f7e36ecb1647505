package io.mpos.transactions;

/**
 * The status of a transaction.
 */
public enum TransactionStatus {
    UNKNOWN,
    INITIALIZED,
    PENDING,
    APPROVED,
    ACCEPTED,
    DECLINED,
    ABORTED,
    ERROR,
    INCONCLUSIVE
}
