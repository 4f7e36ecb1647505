package io.mpos.transactions;

/**
 * Why a transaction was aborted.
 */
public enum AbortReason {
    USER_ABORTED,
    MERCHANT_ABORTED,
    TIMED_OUT,
    ACCESSORY_ERROR,
    ACCESSORY_NOT_WHITELISTED
}
