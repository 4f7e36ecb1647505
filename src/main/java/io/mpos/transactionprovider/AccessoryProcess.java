package io.mpos.transactionprovider;

/**
 * A running accessory process (connect, update, disconnect).
 */
public interface AccessoryProcess {

    AccessoryProcessDetails getDetails();

    /**
     * Check this before calling requestAbort on a running process.
     */
    boolean canBeAborted();

    boolean requestAbort();
}
