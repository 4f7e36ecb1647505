/*
 * Declares the accessory-side steps of a card transaction: connecting, starting with or without an
 * amount, stepping, submitting a PIN, finishing and cancelling. Most methods report success
 * through a Runnable, and some also take a failure listener typed by transaction status code.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

public interface PaymentAccessoryOperations {
    /**
     * Has no callback, so the caller receives no success or failure signal through this method.
     */
    void submitPin(final PaymentAccessory paymentAccessory, final PinInformation pinInformation);

    /**
     * Starts a transaction of the given type; success is reported through the Runnable only.
     */
    void startTransaction(
            final PaymentAccessory paymentAccessory,
            final DefaultTransaction transaction,
            final TransactionType type,
            final Runnable onSuccess);

    /**
     * Same as startTransaction, with a failure listener that receives a status code.
     */
    void startTransactionWithFailureHandling(
            final PaymentAccessory paymentAccessory,
            final DefaultTransaction transaction,
            final TransactionType type,
            final Runnable onSuccess,
            final GenericOperationFailureListener<TransactionStatusDetailsCodes> onFailure);

    /**
     * Advances an ongoing transaction; success only.
     */
    void performTransactionStep(
            final PaymentAccessory paymentAccessory,
            final DefaultTransaction transaction,
            final Runnable onSuccess);

    /**
     * Advances an ongoing transaction, reporting failures as status codes.
     */
    void performTransactionStepWithFailureHandling(
            final PaymentAccessory paymentAccessory,
            final DefaultTransaction transaction,
            final Runnable onSuccess,
            final GenericOperationFailureListener<TransactionStatusDetailsCodes> onFailure);

    /**
     * Starts a transaction using only an amount and a currency, without a DefaultTransaction
     * object.
     */
    void startTransactionWithAmount(
            final PaymentAccessory paymentAccessory,
            final TransactionType type,
            final Runnable onSuccess,
            final BigDecimal amount,
            final Currency currency,
            final GenericOperationFailureListener<TransactionStatusDetailsCodes> onFailure);

    /**
     * The failure listener here is typed by Accessory, not by status code.
     */
    void connectAccessory(
            final PaymentAccessory paymentAccessory,
            final Runnable onSuccess,
            final GenericOperationFailureListener<Accessory> onFailure);

    /**
     * Finishes the given transaction, with separate success and failure callbacks.
     */
    void finishTransaction(
            final PaymentAccessory paymentAccessory,
            final DefaultTransaction transaction,
            final Runnable onSuccess,
            final GenericOperationFailureListener<TransactionStatusDetailsCodes> onFailure);

    /**
     * Cancels the given transaction, with separate success and failure callbacks.
     */
    void cancelTransaction(
            final PaymentAccessory paymentAccessory,
            final DefaultTransaction transaction,
            final Runnable onSuccess,
            final GenericOperationFailureListener<TransactionStatusDetailsCodes> onFailure);
}
