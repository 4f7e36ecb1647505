/*
 * A submitted offline transaction: its identifier, its status details and its refund details, all
 * fixed at construction. equals checks the identifier, then the status details, then the refund
 * details, and stops at the first difference. The refund details' own equals is used, which for a
 * DefaultSubmittedRefundDetails compares the status and the refund list. hashCode mixes the same
 * three fields, so equal objects give equal hashes.
 */
package io.mpos.shared.transactions.offline;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedTransaction;

public class DefaultSubmittedTransaction implements SubmittedTransaction {
	private final String identifier;
	private final TransactionStatusDetails statusDetails;
	private final SubmittedRefundDetails refundDetails;

	public DefaultSubmittedTransaction(String identifier, TransactionStatusDetails statusDetails, SubmittedRefundDetails refundDetails) {
		this.identifier = identifier;
		this.statusDetails = statusDetails;
		this.refundDetails = refundDetails;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DefaultSubmittedTransaction that = (DefaultSubmittedTransaction) o;

		// Null-safe comparison: both identifiers null counts as a match, but only one null counts
		// as a difference.
		if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;
		if (statusDetails != null ? !statusDetails.equals(that.statusDetails) : that.statusDetails != null)
			return false;
		return refundDetails != null ? refundDetails.equals(that.refundDetails) : that.refundDetails == null;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public SubmittedRefundDetails getRefundDetails() {
		return refundDetails;
	}

	@Override
	public TransactionStatusDetails getStatusDetails() {
		return statusDetails;
	}

	@Override
	public int hashCode() {
		// Computes 31 * (31 * h(identifier) + h(statusDetails)) + h(refundDetails), with null as
		// 0; for example, all three null gives 0, and only refund details with hash 5 gives 5.
		int result = identifier != null ? identifier.hashCode() : 0;
		result = 31 * result + (statusDetails != null ? statusDetails.hashCode() : 0);
		result = 31 * result + (refundDetails != null ? refundDetails.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Nested objects print through their own toString, so refund details show their status and
		// list inline.
		return "DefaultSubmittedTransaction{" +
				"identifier='" + identifier + '\'' +
				", statusDetails=" + statusDetails +
				", refundDetails=" + refundDetails +
				'}';
	}
}
