/*
 * Creates support objects for application and DCC selection, each tied to the action it serves and
 * to a parent support object.
 */
package io.mpos.transactions.actionsupport;

import io.mpos.transactions.TransactionAction;

public interface TransactionActionSupportFactory {

	ApplicationSelectionTransactionActionSupport createApplications(TransactionAction parentAction, TransactionActionSupport parentSupportObject);

	DccSelectionTransactionActionSupport createDcc(TransactionAction parentAction, TransactionActionSupport parentSupportObject);
}
