/*
 * Completes a refund made through the v2.1 method. It ends the refund profiler measurement, posts
 * an approved or failure event to the internal event queue, then persists the profiler data.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.TransactionOutcomeListener;
import io.mpos.errors.MposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

class RefundV21Listener implements TransactionOutcomeListener {

   final DefaultProvider provider;
   final TransactionParameters transactionParameters;

   RefundV21Listener(DefaultProvider provider, TransactionParameters transactionParameters) {
      this.provider = provider;
      this.transactionParameters = transactionParameters;
   }

   @Override
   public void failure(MposError error) {
      this.provider.mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
      // null fills the third argument, the slot RefundWithoutCardListener uses for a transaction
      // that ended neither approved nor declined. Here a failure carries only the parameters and
      // the error.
      this.provider.mInternalEventQueue.onRefundTransactionFailure(this.transactionParameters, error, null);
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }

   @Override
   public void success(Transaction transaction) {
      StringBuilder message = new StringBuilder();
      // For example, identifier abc gives: transaction refund (v2.1 method), transaction
      // identifier 'abc'.
      message.append("transaction refund (v2.1 method), transaction identifier '");
      message.append(transaction.getIdentifier());
      message.append('\'');
      this.provider.mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, message.toString());
      // Success is reported as approved without checking the transaction status, and the original
      // parameters are not passed on.
      this.provider.mInternalEventQueue.onRefundTransactionApproved(transaction);
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }
}
