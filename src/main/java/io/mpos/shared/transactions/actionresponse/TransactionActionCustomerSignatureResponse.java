/*
 * Carries the customer's signature answer: the signature bytes, whether it was verified, and
 * whether the signature is to be made on the receipt instead.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionCustomerSignatureResponse extends TransactionActionResponse {
	
	private boolean mOnReceipt;
	private boolean mVerified;
	private byte[] mSignature;

	public TransactionActionCustomerSignatureResponse(byte[] signature, boolean verified, boolean signatureOnReceipt) {
		mVerified = verified;
		mOnReceipt = signatureOnReceipt;

		// Only a captured signature is checked: verified with no bytes throws, while an unverified
		// answer may keep null bytes.
		if (!signatureOnReceipt) {
			if (signature == null && verified) {
				throw new IllegalArgumentException("you must provide a signature!");
			}

			if (signature != null) {
				mSignature = signature;
			}
		} else {
			// An on-receipt answer drops any bytes passed in.
			mSignature = null;
		}
	}

	public byte[] getSignature() {
		return mSignature;
	}

	public boolean isOnReceipt() {
		return mOnReceipt;
	}

	public boolean isVerified() {
		return mVerified;
	}

	/**
	 * The setters change the flags after construction without re-running the constructor's
	 * signature check.
	 */
	public void setOnReceipt(boolean onReceipt) {
		mOnReceipt = onReceipt;
	}
	
	public void setVerified(boolean verified) {
		mVerified = verified;
	}
	
}
