package io.mpos.transactionprovider;

/**
 * The detailed state of an accessory process.
 */
public enum AccessoryProcessDetailsStateDetails {
    /**
     * The RETRYING detail belongs to the CONNECTING_TO_ACCESSORY state.
     */
    INITIALIZED,
    CONNECTING_TO_ACCESSORY,
    CONNECTING_TO_ACCESSORY_RETRYING,
    PROVISIONING_ACCESSORY,
    CHECKING_FOR_UPDATE,
    UPDATING_ACCESSORY,
    DISCONNECTING_FROM_ACCESSORY,
    COMPLETED,
    ABORTED,
    FAILED
}
