/*
 * Supplies the DCC information for a DCC selection action, holding one object fixed at
 * construction.
 */
package io.mpos.shared.transactions.actionsupport;

import io.mpos.paymentdetails.DccInformation;
import io.mpos.shared.paymentdetails.DefaultDccInformation;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.actionsupport.DccSelectionTransactionActionSupport;

public class DefaultDccSelectionTransactionActionSupport implements DccSelectionTransactionActionSupport {

	private final DccInformation dccInformation;

	public DefaultDccSelectionTransactionActionSupport(DccInformation dccInformation) {
		this.dccInformation = dccInformation;
	}

	/**
	 * Builds that information by wrapping the transaction in a DefaultDccInformation. With either
	 * constructor, getDccInformation returns the same held object on every call.
	 */
	public DefaultDccSelectionTransactionActionSupport(Transaction transaction) {
		this(new DefaultDccInformation(transaction));
	}

	@Override
	public DccInformation getDccInformation() {
		return dccInformation;
	}

}
