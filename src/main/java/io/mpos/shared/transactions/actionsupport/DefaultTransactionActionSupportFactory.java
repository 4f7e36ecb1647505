/*
 * Narrows the generic support data of a transaction action to the type that matches the action.
 * When the action is any other one, the methods return null instead.
 */
package io.mpos.shared.transactions.actionsupport;

import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.DccSelectionTransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupportFactory;

public class DefaultTransactionActionSupportFactory implements TransactionActionSupportFactory {
	
	@Override
	public ApplicationSelectionTransactionActionSupport createApplications(TransactionAction action, TransactionActionSupport data) {
		ApplicationSelectionTransactionActionSupport applications = null;
		
		// Calling equals on the constant keeps a null action from throwing; it just leads to a
		// null result. The cast is not guarded: APPLICATION_SELECTION paired with another support
		// type throws ClassCastException, while null data is returned as null.
		if(TransactionAction.APPLICATION_SELECTION.equals(action)) {
			applications = (ApplicationSelectionTransactionActionSupport) data;
		}
		
		return applications;
	}

	@Override
	public DccSelectionTransactionActionSupport createDcc(TransactionAction action, TransactionActionSupport data) {
		DccSelectionTransactionActionSupport dcc = null;

		// Same rule for DCC_SELECTION: a mismatched data type throws ClassCastException, and any
		// other action gives null.
		if(TransactionAction.DCC_SELECTION.equals(action)) {
			dcc = (DccSelectionTransactionActionSupport) data;
		}

		return dcc;
	}

}
