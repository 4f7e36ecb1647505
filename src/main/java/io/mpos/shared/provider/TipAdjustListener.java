/*
 * Completes a tip adjustment on a transaction. Each outcome ends the tip-adjust profiler
 * measurement, posts an approved or failure event carrying the original parameters to the internal
 * event queue, and persists the profile last.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.TransactionOperationListener;
import io.mpos.errors.MposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

class TipAdjustListener implements TransactionOperationListener {

   final DefaultProvider provider;
   final TransactionParameters transactionParameters;

   TipAdjustListener(DefaultProvider provider, TransactionParameters transactionParameters) {
      this.provider = provider;
      this.transactionParameters = transactionParameters;
   }

   @Override
   public void failure(MposError error) {
      this.provider.mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_TIP_ADJUST, error.toString());
      // The parameters captured at construction are the only request context the failure event
      // carries.
      this.provider.mInternalEventQueue.onTipAdjustTransactionFailure(this.transactionParameters, error);
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }

   @Override
   public void success(Transaction transaction) {
      StringBuilder message = new StringBuilder();
      // For example, identifier abc gives: transaction tip adjustment, transaction identifier
      // 'abc'.
      message.append("transaction tip adjustment, transaction identifier '");
      message.append(transaction.getIdentifier());
      message.append('\'');
      this.provider.mProfiler.endMeasurement(Profiler.Category.TRANSACTION_TIP_ADJUST, message.toString());
      this.provider.mInternalEventQueue.onTipAdjustTransactionApproved(this.transactionParameters, transaction);
      // Both paths end with persisting, after the event has been posted.
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }
}
