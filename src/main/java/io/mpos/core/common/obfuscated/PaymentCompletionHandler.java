/*
 * Shows a completed-with-status prompt on the payment accessory and, only after the display step
 * answers, routes control to one of three caller callbacks. If the prompt succeeds, the
 * transaction status decides the outcome: APPROVED runs the success runnable, and anything else
 * hands the transaction's error to the failure listener. If the prompt itself fails, control goes
 * to the terminal-error listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public class PaymentCompletionHandler extends TransactionDisplayPresenter implements ExtendedPaymentAccessoryOperations {
   /**
    * Maps every display failure to the single code ERROR_TERMINAL_ERROR and passes the original
    * MposError along, so the cause is kept.
    */
   private static void failWithTerminalError(GenericOperationFailureListener<TransactionStatusDetailsCodes> listener, Accessory accessory, MposError error) {
      listener.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
   }

   private static void runIfApproved(DefaultTransaction transaction, Runnable success, GenericOperationFailureListener<Void> failure, Accessory accessory, LocalizationPrompt localizationPrompt) {
      // Only an APPROVED status counts as success; every other status takes the failure branch.
      if (transaction.getStatus() == TransactionStatus.APPROVED) {
         success.run();
      } else {
         // The failure carries a null detail code, so the transaction's own error is its only
         // payload.
         failure.onOperationFailure(null, transaction.getError());
      }

   }

   @Override
   public void performTransactionStepWithCallbacks(PaymentAccessory accessory, DefaultTransaction transaction, Runnable success, GenericOperationFailureListener<Void> failure, GenericOperationFailureListener<TransactionStatusDetailsCodes> terminalError) {
      // The prompt is filled from the transaction's status-detail code, type, workflow, amount and
      // currency, all read when this method is called.
      this.display.showStatusPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory1, localizationPrompt) -> {
         runIfApproved(transaction, success, failure, accessory1, localizationPrompt);
      }, (accessory1, error) -> {
         failWithTerminalError(terminalError, accessory1, error);
      }), LocalizationPrompt.COMPLETED_WITH_STATUS, transaction.getStatusDetails().getCode(), transaction.getType(), transaction.getWorkflow(), transaction.getAmount(), transaction.getCurrency());
   }
}
