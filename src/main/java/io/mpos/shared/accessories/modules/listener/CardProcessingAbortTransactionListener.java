package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Result of aborting the transaction running on the accessory.
 */
public interface CardProcessingAbortTransactionListener {

    void success(PaymentAccessory accessory, Transaction transaction);

    /**
     * Failure still names the transaction, so it can be matched to the abort that failed.
     */
    void failure(PaymentAccessory accessory, Transaction transaction, MposError error);
}
