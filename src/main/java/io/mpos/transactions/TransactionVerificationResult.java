package io.mpos.transactions;

/**
 * The result of a verification done for a transaction.
 *
 */
public enum TransactionVerificationResult {
    /**
     * UNKNOWN is distinct from NOT_CHECKED and NOT_AVAILABLE, so these three values should not be
     * merged when mapping results.
     */
    UNKNOWN,
    PASSED,
    NOT_PASSED,
    NOT_CHECKED,
    NOT_AVAILABLE
}
