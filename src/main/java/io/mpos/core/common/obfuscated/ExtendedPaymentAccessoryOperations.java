/*
 * Extends PaymentAccessoryOperations with a transaction step that reports success, notifications
 * and failures through three separate callbacks.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public interface ExtendedPaymentAccessoryOperations extends PaymentAccessoryOperations {
    /**
     * Declares three outcome channels: a Runnable for success, a Void listener for notifications,
     * and a status-code listener for failures.
     */
    void performTransactionStepWithCallbacks(
            PaymentAccessory paymentAccessory,
            DefaultTransaction transaction,
            Runnable onSuccessRunnable,
            GenericOperationFailureListener<Void> onNotificationRunnable,
            GenericOperationFailureListener<TransactionStatusDetailsCodes> onFailureRunnable);
}
