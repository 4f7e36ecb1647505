package io.mpos.transactions;

/**
 * Whether and how far a transaction can be refunded.
 */
public enum RefundDetailsStatus {
    UNKNOWN,
    REFUNDABLE_PARTIAL_AND_FULL,
    REFUNDABLE_FULL_ONLY,
    REFUNDED,
    NON_REFUNDABLE
}
