package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

/**
 * The merchant's answer whether the customer's identity was verified.
 */
public class TransactionActionCustomerIdentificationResponse extends TransactionActionResponse {

	private final boolean mVerified;

	/**
	 * The merchant's answer is fixed at construction and cannot change afterwards.
	 */
	public TransactionActionCustomerIdentificationResponse(boolean verified) {
		mVerified = verified;
	}

	public boolean isVerified() {
		return mVerified;
	}
}
