package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * Result of the deprecated disconnect of the connected accessory.
 */
public interface AccessoryDisconnectListener {

    void success();

    void failure(MposError error);
}
