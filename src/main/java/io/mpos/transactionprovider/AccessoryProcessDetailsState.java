package io.mpos.transactionprovider;

/**
 * The state of an accessory process.
 */
public enum AccessoryProcessDetailsState {
    /**
     * ABORTED and FAILED end a process, as COMPLETED does.
     */
    CREATED,
    CONNECTING_TO_ACCESSORY,
    UPDATING_ACCESSORY,
    DISCONNECTING_FROM_ACCESSORY,
    COMPLETED,
    ABORTED,
    FAILED
}
