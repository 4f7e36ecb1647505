package io.mpos.transactionprovider;

import io.mpos.errors.MposError;

/**
 * Result of sending a receipt by email; the error is null on success.
 */
public interface SendReceiptListener {

    void onCompleted(String transactionIdentifier, MposError error);
}
