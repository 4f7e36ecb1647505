package io.mpos.transactions;

/**
 * Indicates a transaction's type for detailed information, if applicable.
 */
public enum TransactionTypeDetailsCode {

    /**
     * Indicates no information available.
     */
    UNKNOWN,

    /**
     * Indicates that the amount will be reverted before the charged amount has been captured.
     */
    REFUND_BEFORE_CLEARING,

    /**
     * Indicates that the amount will be reverted after the charged amount has been captured.
     */
    REFUND_AFTER_CLEARING,

    /**
     * Indicates that less than the original amount has been captured.
     */
    PARTIAL_CAPTURE,

    /**
     * Indicates that the amount is increased while the charged amount is still not captured.
     */
    INCREMENTAL_AUTHORIZATION
}
