package io.mpos.provider.listener;

import io.mpos.errors.MposError;

/**
 * Result of sending a customer receipt by email.
 */
public interface SendCustomerReceiptListener extends MposListener {

    /**
     * The identifier lets results of several receipt sends be told apart.
     */
    void onCustomerReceiptSendSuccess(String transactionIdentifier);

    void onCustomerReceiptSendFailure(String transactionIdentifier, MposError error);
}
