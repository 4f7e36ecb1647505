/*
 * Forwards transaction lifecycle callbacks to the provider's internal event queue. The aborted,
 * approved, declined and failure callbacks also clear the transaction from the provider after
 * posting their event. Abort success and abort failure only post their event and leave the
 * transaction in place. Action-required callbacks produce nothing.
 */
package io.mpos.shared.provider;

import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

class EventQueueTransactionListener implements TransactionListener {

   final DefaultProvider provider;

   EventQueueTransactionListener(DefaultProvider provider) {
      this.provider = provider;
   }

   @Override
   public void onTransactionAbortFailure(Transaction transaction, MposError error) {
      this.provider.mInternalEventQueue.onTransactionAbortFailure(transaction, error);
   }

   @Override
   public void onTransactionAbortSuccess(Transaction transaction) {
      this.provider.mInternalEventQueue.onTransactionAbortSuccess(transaction);
   }

   @Override
   public void onTransactionAborted(Transaction transaction) {
      this.provider.mInternalEventQueue.onTransactionAborted(transaction);
      // The cast assumes every transaction delivered here is a DefaultTransaction. Any other
      // Transaction implementation would cause a ClassCastException.
      this.provider.clearTransaction((DefaultTransaction)transaction);
   }

   @Override
   public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport support) {
   }

   @Override
   public void onTransactionApproved(Transaction transaction) {
      this.provider.mInternalEventQueue.onTransactionApproved(transaction);
      // The event is queued before the transaction is cleared. All four clearing callbacks keep
      // that order.
      this.provider.clearTransaction((DefaultTransaction)transaction);
   }

   @Override
   public void onTransactionDeclined(Transaction transaction) {
      this.provider.mInternalEventQueue.onTransactionDeclined(transaction);
      this.provider.clearTransaction((DefaultTransaction)transaction);
   }

   @Override
   public void onTransactionFailure(Transaction transaction, MposError error) {
      this.provider.mInternalEventQueue.onTransactionFailure(transaction, error);
      this.provider.clearTransaction((DefaultTransaction)transaction);
   }
}
