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
    INCONCLUSIVE;

    /**
     * A final status no longer changes: the transaction was approved, accepted, declined, aborted
     * or ended in an error.
     */
    public boolean isFinal() {
        // UNKNOWN, INITIALIZED, PENDING and INCONCLUSIVE are not final and may still change.
        return this == APPROVED || this == ACCEPTED || this == DECLINED || this == ABORTED || this == ERROR;
    }
}
