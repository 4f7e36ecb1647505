/*
 * Adapts a PaymentAccessoryDisplay to the PaymentAccessoryWorkflow contract that
 * WrappingLookupTransactionProcess drives. Each start method asks the display for exactly one
 * prompt. It folds the caller's success and failure listeners into one combined listener through
 * GenericOperationSuccessFailureListenerFactory, so the display's outcome flows straight back to
 * the caller. startWithAmount shows a processing prompt for an amount and currency.
 * startWithTransaction shows a completed-with-status prompt that carries the merchant-aborted
 * status code together with the transaction's workflow, amount and currency.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

public class AccessoryPaymentDelegate implements WrappingLookupTransactionProcess.PaymentAccessoryWorkflow {
    /**
     * Renders every prompt for both start methods; it is set once in the constructor and shared by
     * them.
     */
    private PaymentAccessoryDisplay display;

    public AccessoryPaymentDelegate(PaymentAccessoryDisplay display) {
        this.display = display;
    }

    private static void notifyFailure(GenericOperationFailureListener failureListener, Accessory accessory, MposError error) {
        failureListener.onOperationFailure(accessory, error);
    }

    private static void notifySuccess(GenericOperationSuccessListener successListener, Accessory accessory, LocalizationPrompt prompt) {
        successListener.onOperationSuccess(accessory, prompt);
    }

    /**
     * Forwards the accessory that was given to startWithTransaction; the accessory the display
     * reports back arrives as accessory2 and is not passed on.
     */
    private static void notifySuccessWithAccessory(GenericOperationSuccessListener successListener, PaymentAccessory accessory, Accessory accessory2, LocalizationPrompt prompt) {
        successListener.onOperationSuccess(accessory, prompt);
    }

    private static void notifyFailureWithAccessory(GenericOperationFailureListener failureListener, Accessory accessory, MposError error) {
        failureListener.onOperationFailure(accessory, error);
    }

    @Override
    public void startWithTransaction(PaymentAccessory accessory, Transaction transaction, TransactionType transactionType, GenericOperationSuccessListener<Accessory, LocalizationPrompt> successListener, GenericOperationFailureListener<Accessory> failureListener) {
        // A null transaction is accepted: amount and currency are then passed as null, and the
        // workflow comes from DefaultTransaction.getWorkflowOrNull.
        this.display.showStatusPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (responseAccessory, prompt) -> AccessoryPaymentDelegate.notifySuccessWithAccessory(successListener, accessory, responseAccessory, prompt),
                (failedAccessory, error) -> AccessoryPaymentDelegate.notifyFailureWithAccessory(failureListener, failedAccessory, error)
        ), LocalizationPrompt.COMPLETED_WITH_STATUS, TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED, transactionType, DefaultTransaction.getWorkflowOrNull(transaction), transaction == null ? null : transaction.getAmount(), transaction == null ? null : transaction.getCurrency());
    }

    @Override
    public void startWithAmount(PaymentAccessory accessory, BigDecimal amount, Currency currency, GenericOperationSuccessListener<Accessory, LocalizationPrompt> successListener, GenericOperationFailureListener<Accessory> failureListener) {
        // Amount and currency reach the display exactly as given, so they are null whenever the
        // caller has no looked-up transaction yet.
        this.display.showAmountPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (responseAccessory, prompt) -> AccessoryPaymentDelegate.notifySuccess(successListener, responseAccessory, prompt),
                (failedAccessory, error) -> AccessoryPaymentDelegate.notifyFailure(failureListener, failedAccessory, error)),
                LocalizationPrompt.PROCESSING_TRANSACTION, amount, currency);
    }
}
