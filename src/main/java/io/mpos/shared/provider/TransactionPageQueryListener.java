/*
 * Reports the result of a paged transaction query. It ends the profiler measurement under the
 * lookup category, shared with the identifier and session lookups. It then posts success or
 * failure to the internal event queue, echoing the filter, flag, offset and limit, and persists
 * the profile on both paths.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.TransactionQueryListener;
import io.mpos.errors.MposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

class TransactionPageQueryListener implements TransactionQueryListener {

   final DefaultProvider provider;

   TransactionPageQueryListener(DefaultProvider provider) {
      this.provider = provider;
   }

   @Override
   public void failure(FilterParameters filterParameters, boolean flag, int offset, int limit, MposError error) {
      this.provider.mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
      // All the request arguments are passed back unchanged, so the event can be matched to the
      // page that was asked for.
      this.provider.mInternalEventQueue.onQueryTransactionsFailure(filterParameters, flag, offset, limit, error);
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }

   @Override
   public void success(FilterParameters filterParameters, boolean flag, int offset, int limit, List<Transaction> transactions) {
      StringBuilder message = new StringBuilder();
      message.append("transaction query completed with ");
      // transactions must be non-null because size() is called on it. For example, 20 results
      // give: transaction query completed with 20 returned transactions.
      message.append(transactions.size());
      message.append(" returned transactions");
      this.provider.mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, message.toString());
      this.provider.mInternalEventQueue.onQueryTransactionsSuccess(filterParameters, flag, offset, limit, transactions);
      // Persisting is the last step on both paths, after the event.
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
   }
}
