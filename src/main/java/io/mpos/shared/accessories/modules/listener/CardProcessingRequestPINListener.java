/*
 * Receives the outcome of a PIN request on a payment accessory for a transaction. Only success
 * carries data, as byte arrays for the pin block, session key, khiv and client ID. Bypass, cancel,
 * card removal and timeout pass just the accessory and transaction, and failure adds an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

public interface CardProcessingRequestPINListener {

    void success(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction, byte[] pinblock, byte[] sessionKey, byte[] khiv, byte[] clientId);

    void bypass(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);
    void cancel(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);
    void cardRemoved(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);
    void timeout(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction);
    void failure(PaymentAccessory paymentAccessory, DefaultTransaction defaultTransaction, MposError error);
}
