/*
 * Immutable pair of a refund transaction's identifier and its status details, as reported after an
 * offline submission. Equality and hash use both fields and allow nulls.
 */
package io.mpos.shared.transactions.offline;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;

public class DefaultSubmittedRefundTransaction implements SubmittedRefundTransaction {

	private final String identifier;
	private final TransactionStatusDetails statusDetails;

	public DefaultSubmittedRefundTransaction(String identifier, TransactionStatusDetails statusDetails) {
		this.identifier = identifier;
		this.statusDetails = statusDetails;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DefaultSubmittedRefundTransaction that = (DefaultSubmittedRefundTransaction) o;

		// Two instances with null identifiers count as equal on that field; the status details are
		// then compared with their own equals.
		if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;
		return statusDetails != null ? statusDetails.equals(that.statusDetails) : that.statusDetails == null;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public TransactionStatusDetails getStatusDetails() {
		return statusDetails;
	}

	@Override
	public int hashCode() {
		// For example, identifier hash 3 with null status details gives 31 * 3 + 0 = 93.
		int result = identifier != null ? identifier.hashCode() : 0;
		result = 31 * result + (statusDetails != null ? statusDetails.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// The identifier is printed in single quotes, so a null shows as 'null'.
		return "DefaultSubmittedRefundTransaction{" +
				"identifier='" + identifier + '\'' +
				", statusDetails=" + statusDetails +
				'}';
	}
}
