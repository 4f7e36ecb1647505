/*
 * Carries the card application the merchant chose back to a workflow that asked for application
 * selection.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionApplicationSelectionResponse extends TransactionActionResponse {

	/**
	 * Set once at construction and returned as given; null is not rejected.
	 */
	private final ApplicationInformation mApplicationInformation;

	public TransactionActionApplicationSelectionResponse(ApplicationInformation applicationInformation) {
		mApplicationInformation = applicationInformation;
	}

	public ApplicationInformation getApplicationInformation() {
		return mApplicationInformation;
	}
}
