/*
 * Reports a transaction lookup by transaction identifier. Each outcome ends the lookup profiler
 * measurement and posts an event keyed by the requested identifier to the internal event queue.
 * Only failure persists the profile.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.AccessoryTransactionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.helper.Profiler;
import io.mpos.transactions.Transaction;

class TransactionIdentifierLookupListener implements AccessoryTransactionListener {

   final DefaultProvider provider;

   TransactionIdentifierLookupListener(DefaultProvider provider) {
      this.provider = provider;
   }

   @Override
   public void failure(String transactionIdentifier, MposError error) {
      this.provider.mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
      // The requested identifier is forwarded as given, since no transaction was found.
      this.provider.mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(transactionIdentifier, error);
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }

   @Override
   public void success(String transactionIdentifier, Transaction transaction, AdditionalAccessoryCapabilities capabilities) {
      StringBuilder message = new StringBuilder();
      // The note uses the found transaction's identifier, not the requested string passed to the
      // method.
      message.append("transaction with transaction identifier found, transaction identifier '");
      message.append(transaction.getIdentifier());
      message.append('\'');
      this.provider.mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, message.toString());
      // Success records the transaction on the profiler but skips persisting, unlike failure. The
      // capabilities argument is not used.
      this.provider.mProfiler.setTransaction(transaction);
      this.provider.mInternalEventQueue.onTransactionLookupWithTransactionIdentifierSuccess(transactionIdentifier, transaction);
   }
}
