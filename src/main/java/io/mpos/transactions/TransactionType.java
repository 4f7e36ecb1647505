package io.mpos.transactions;

/**
 * Indicates a transaction's type.
 */
public enum TransactionType {

    /**
     * Either a transaction failed early in its life cycle, for example at the beginning of an initialization, or the SDK doesn't support this type.
     */
    UNKNOWN,

    /**
     * Indicates that the amount will be captured from an account.
     */
    CHARGE,

    /**
     * Returns money and therefore resets {@link #CHARGE}.
     * Note that any charge can be refunded as long as there are no technical constraints forbidding a refund.
     * Note that the processing entity might only support {@link #CREDIT} instead.
     */
    REFUND,

    /**
     * Indicates that the amount will only be reserved on an account.
     */
    PREAUTHORIZE,

    /**
     * Indicates an amount being paid to an account.
     */
    CREDIT,

    /** The activation of a non active card */
    ACTIVATION,

    /** The inquiry of the current balance on the card */
    BALANCE_INQUIRY,

    /** The cashout to money from a giftcard (even a non-active one) */
    CASHOUT,

    /** An action to verify a card and get some details */
    VERIFICATION,

    /** An incremental authorization (raises the amount of a preauthorize transaction). */
    INCREMENTAL_AUTHORIZATION;

    /**
     * @return true if this is a refund
     */
    public boolean isRefund() {
        // Only REFUND counts. CREDIT also pays money into an account but returns false here, so
        // callers that must treat credits like refunds have to check CREDIT separately.
        return this == REFUND;
    }


}
