package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Result of continuing the transaction on the accessory (after online authorisation or DCC).
 */
public interface CardProcessingContinueTransactionListener {

    /**
     * Both callbacks carry the transaction, so the result can be tied to it after the online step.
     */
    void success(PaymentAccessory accessory, Transaction transaction);

    void failure(PaymentAccessory accessory, Transaction transaction, MposError error);
}
