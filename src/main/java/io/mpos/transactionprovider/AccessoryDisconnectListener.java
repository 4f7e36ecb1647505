package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * Result of the deprecated disconnect of the connected accessory; the error is null on success.
 */
public interface AccessoryDisconnectListener {

    /**
     * A non-null error means the disconnect failed.
     */
    void onCompleted(MposError error);
}
