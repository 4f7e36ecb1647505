/*
 * Completes a transaction capture started by the provider. Each outcome ends the capture profiler
 * measurement, with the error text or with a note naming the transaction. It then posts an
 * approved or failure event to the internal event queue, carrying the original transaction
 * parameters, and finally persists the profiler data.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.TransactionCallback;
import io.mpos.errors.MposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

class CaptureListener implements TransactionCallback {

   final DefaultProvider provider;
   final TransactionParameters transactionParameters;

   CaptureListener(DefaultProvider provider, TransactionParameters transactionParameters) {
      this.provider = provider;
      this.transactionParameters = transactionParameters;
   }

   @Override
   public void failure(MposError error) {
      this.provider.mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_CAPTURE, error.toString());
      this.provider.mInternalEventQueue.onCaptureTransactionFailure(this.transactionParameters, error);
      // Both paths persist only after ending the measurement and posting the event.
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }

   @Override
   public void success(Transaction transaction) {
      // Builds the measurement note. For example, identifier abc gives: transaction capture,
      // transaction identifier 'abc'.
      StringBuilder message = new StringBuilder();
      message.append("transaction capture, transaction identifier '");
      message.append(transaction.getIdentifier());
      message.append('\'');
      this.provider.mProfiler.endMeasurement(Profiler.Category.TRANSACTION_CAPTURE, message.toString());
      this.provider.mInternalEventQueue.onCaptureTransactionApproved(this.transactionParameters, transaction);
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }
}
