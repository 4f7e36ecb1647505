package io.mpos.transactionprovider;

/**
 * The details of an accessory process (connect, update, disconnect).
 */
public interface AccessoryProcessDetails extends ProcessDetails<AccessoryProcessDetailsState, AccessoryProcessDetailsStateDetails> {
}
