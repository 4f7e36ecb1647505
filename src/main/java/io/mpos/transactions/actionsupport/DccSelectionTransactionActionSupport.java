/*
 * Adds access to the DccInformation that a selection action relies on.
 */
package io.mpos.transactions.actionsupport;

import io.mpos.paymentdetails.DccInformation;

public interface DccSelectionTransactionActionSupport extends TransactionActionSupport {

	DccInformation getDccInformation();
}
