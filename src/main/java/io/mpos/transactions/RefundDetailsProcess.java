package io.mpos.transactions;

/**
 * How a transaction can be refunded.
 */
public enum RefundDetailsProcess {
    UNKNOWN,
    ANY_CARD,
    WITHOUT_CARD
}
