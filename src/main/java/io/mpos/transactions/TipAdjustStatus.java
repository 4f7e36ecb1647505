package io.mpos.transactions;

/**
 * Whether the tip of a transaction can be adjusted.
 */
public enum TipAdjustStatus {
    /**
     * DefaultTransactionDetails treats this like a missing value when merging.
     */
    UNKNOWN,
    ADJUSTABLE,
    ADJUSTED,
    NOT_ADJUSTABLE
}
