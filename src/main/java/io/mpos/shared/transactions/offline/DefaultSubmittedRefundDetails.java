/*
 * Value object for the refund outcome of a submitted offline transaction: a status plus the list
 * of refund transactions. equals and hashCode both use the two fields and allow nulls. The list is
 * kept by reference, so changes the caller makes to it later show through the getter and alter
 * equality and hash.
 */
package io.mpos.shared.transactions.offline;

import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;

import java.util.List;

public class DefaultSubmittedRefundDetails implements SubmittedRefundDetails {

	private final RefundDetailsStatus status;
	private final List<SubmittedRefundTransaction> refundTransactions;

	public DefaultSubmittedRefundDetails(RefundDetailsStatus status, List<SubmittedRefundTransaction> refundTransactions) {
		this.status = status;
		this.refundTransactions = refundTransactions;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison means a subclass instance never equals an instance of this
		// class, even with the same fields.
		if (o == null || getClass() != o.getClass()) return false;

		DefaultSubmittedRefundDetails that = (DefaultSubmittedRefundDetails) o;

		// The status is compared by reference; the list is compared with its own equals, which for
		// standard lists means element by element in order.
		if (status != that.status) return false;
		return refundTransactions != null ? refundTransactions.equals(that.refundTransactions) : that.refundTransactions == null;
	}

	@Override
	public List<SubmittedRefundTransaction> getRefundTransactions() {
		return refundTransactions;
	}

	@Override
	public RefundDetailsStatus getStatus() {
		return status;
	}

	@Override
	public int hashCode() {
		// Null fields count as 0; for example, a null status and a list with hash 7 give 31 * 0 +
		// 7 = 7.
		int result = status != null ? status.hashCode() : 0;
		result = 31 * result + (refundTransactions != null ? refundTransactions.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DefaultSubmittedRefundDetails{" +
				"status=" + status +
				", refundTransactions=" + refundTransactions +
				'}';
	}
}
