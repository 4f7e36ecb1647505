/*
 * Completes a refund made without a card. Both outcomes end the refund profiler measurement and
 * persist the profile last. A delivered transaction is sorted by status into an approved, declined
 * or failure event on the internal event queue.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.TransactionOutcomeListener;
import io.mpos.errors.MposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.parameters.TransactionParameters;

class RefundWithoutCardListener implements TransactionOutcomeListener {

   final DefaultProvider provider;
   final TransactionParameters transactionParameters;

   RefundWithoutCardListener(DefaultProvider provider, TransactionParameters transactionParameters) {
      this.provider = provider;
      this.transactionParameters = transactionParameters;
   }

   @Override
   public void failure(MposError error) {
      this.provider.mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
      // An error-path failure carries the error and a null transaction.
      this.provider.mInternalEventQueue.onRefundTransactionFailure(this.transactionParameters, error, null);
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }

   @Override
   public void success(Transaction transaction) {
      StringBuilder message = new StringBuilder();
      message.append("transaction refund without card completed, transaction identifier '");
      message.append(transaction.getIdentifier());
      message.append('\'');
      this.provider.mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, message.toString());
      // The status decides the event. APPROVED posts approved and DECLINED posts declined. Any
      // other status posts a failure with a null error and the transaction attached, so that
      // listeners can inspect it.
      if(transaction.getStatus().equals(TransactionStatus.APPROVED)) {
         this.provider.mInternalEventQueue.onRefundTransactionApproved(transaction);
      } else if(transaction.getStatus().equals(TransactionStatus.DECLINED)) {
         this.provider.mInternalEventQueue.onRefundTransactionDeclined(transaction);
      } else {
         this.provider.mInternalEventQueue.onRefundTransactionFailure(this.transactionParameters, null, transaction);
      }

      // Persisting happens once after whichever branch ran.
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }
}
