/*
 * Handles the result of a merchant-initiated abort of transaction processing. It ends the abort
 * profiler measurement and passes the outcome to the provider's return methods.
 */
package io.mpos.shared.provider;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

class MerchantAbortListener implements AbortListener2 {

   final DefaultProvider provider;
   /**
    * Two references are kept because failure reports transaction while success reports
    * defaultTransaction.
    */
   final DefaultTransaction defaultTransaction;
   final Transaction transaction;

   MerchantAbortListener(DefaultProvider provider, DefaultTransaction defaultTransaction, Transaction transaction) {
      this.provider = provider;
      this.defaultTransaction = defaultTransaction;
      this.transaction = transaction;
   }

   @Override
   public void failure(MposError error) {
      this.provider.mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT, error.toString());
      // Unlike most listeners in this package, neither path posts to the event queue directly or
      // persists the profile.
      this.provider.returnTransactionAbortFailure(this.transaction, error);
   }

   @Override
   public void success() {
      this.provider.mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "merchant abort completed");
      this.provider.returnTransactionAbortSuccess(this.defaultTransaction);
   }
}
