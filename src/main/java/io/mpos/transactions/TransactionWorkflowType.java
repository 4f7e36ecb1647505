package io.mpos.transactions;

/**
 * Indicates a transaction's workflow type.
 */
public enum TransactionWorkflowType {
    /**
     * UNKNOWN is first, at ordinal 0; the remaining constants name the workflows a transaction can
     * follow.
     */
    UNKNOWN,
    POS,
    MOTO,
    ALTERNATIVE_PAYMENT_METHOD,
    GIFT_CARD
}
