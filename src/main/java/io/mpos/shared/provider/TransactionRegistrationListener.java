/*
 * Reports the outcome of registering a transaction. It ends the registration profiler measurement
 * and posts a register success or failure event to the internal event queue. Failure persists the
 * profile; success instead records the new transaction on the profiler.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.TransactionCapabilitiesListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.helper.Profiler;
import io.mpos.transactions.Transaction;

class TransactionRegistrationListener implements TransactionCapabilitiesListener {

   final DefaultProvider provider;

   TransactionRegistrationListener(DefaultProvider provider) {
      this.provider = provider;
   }

   @Override
   public void failure(MposError error) {
      this.provider.mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REGISTRATION, error.toString());
      this.provider.mInternalEventQueue.onTransactionRegisterFailure(error);
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }

   @Override
   public void success(Transaction transaction, AdditionalAccessoryCapabilities capabilities) {
      StringBuilder message = new StringBuilder();
      message.append("registered ");
      // The note combines the enum name of the transaction's mode and its identifier.
      message.append(transaction.getMode().name());
      message.append(" transaction with id '");
      message.append(transaction.getIdentifier());
      this.provider.mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REGISTRATION, message.toString());
      // The profiler is given the registered transaction before the success event is posted. The
      // capabilities argument is not used.
      this.provider.mProfiler.setTransaction(transaction);
      this.provider.mInternalEventQueue.onTransactionRegisterSuccess(transaction);
   }
}
