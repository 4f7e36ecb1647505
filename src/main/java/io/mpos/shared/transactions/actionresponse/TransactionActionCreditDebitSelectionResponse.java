/*
 * Holds the customer's credit-or-debit choice, and lets the choice be turned into the ints 1 and 2
 * and back.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionCreditDebitSelectionResponse extends TransactionActionResponse {

	private final Type mType;

	public TransactionActionCreditDebitSelectionResponse(Type type) {
		mType = type;
	}

	public Type getType() {
		return mType;
	}

	public enum Type {
		CREDIT(1),
		DEBIT(2);

		private int value;

		Type(int value) {
			this.value = value;
		}

		/**
		 * Reverse of getValue: 1 gives CREDIT and 2 gives DEBIT, but any other int gives null
		 * instead of throwing, so callers must check the result.
		 */
		public static Type fromInt(int value) {
			switch (value) {
				case 1:
					return CREDIT;
				case 2:
					return DEBIT;
				default:
					return null;
			}
		}

		public int getValue() {
			return value;
		}
	}

}
