/*
 * Starts a DefaultTransaction and reports to a TransactionListener, adding start to the Abortable2
 * and workflow-interaction contracts it extends.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.WorkflowInteraction;

public interface TransactionStarter extends Abortable2, WorkflowInteraction {
  void start(DefaultTransaction newTransaction, TransactionListener transactionListener);
}
