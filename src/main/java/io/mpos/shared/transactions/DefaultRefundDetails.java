/*
 * Tracks whether a transaction can be refunded, the refund processes allowed and the refunds made
 * so far, and merges another RefundDetails into itself by replacing each part the other side holds
 * rather than combining them.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Whether a transaction can be refunded, by which processes, and the refunds made so far. A new
 * instance has the status UNKNOWN, no processes and an empty list.
 */
public class DefaultRefundDetails implements RefundDetails {

    private RefundDetailsStatus mStatus = RefundDetailsStatus.UNKNOWN;
    /**
     * Starts as an empty set rather than null, so membership checks work before any setter or
     * merge runs; the setter can still store null.
     */
    private EnumSet<RefundDetailsProcess> mProcesses = EnumSet.noneOf(RefundDetailsProcess.class);
    private List<RefundTransaction> mRefundTransactions = new ArrayList<>();

    @Override
    public RefundDetailsStatus getStatus() {
        return mStatus;
    }

    @Override
    public List<RefundTransaction> getRefundTransactions() {
        // Returns the stored list itself, so changes the caller makes to it show in this object.
        return mRefundTransactions;
    }

    public EnumSet<RefundDetailsProcess> getRefundDetailsProcesses() {
        return mProcesses;
    }

    public void setRefundDetailsStatus(RefundDetailsStatus status) {
        mStatus = status;
    }

    public void setRefundDetailsProcesses(EnumSet<RefundDetailsProcess> processes) {
        mProcesses = processes;
    }

    public void setRefundTransactions(List<RefundTransaction> refundTransactions) {
        mRefundTransactions = refundTransactions;
    }

    /**
     * Takes over the other side's status, processes and refund list where it holds them.
     */
    public void mergeWithRefundDetails(RefundDetails refundDetails) {
        // Any non-null status replaces this one, including UNKNOWN from the other side.
        if (refundDetails.getStatus() != null) {
            mStatus = refundDetails.getStatus();
        }
        // The processes are reachable only on this class, not through the RefundDetails interface,
        // so other implementations never contribute them.
        if (refundDetails instanceof DefaultRefundDetails
                && ((DefaultRefundDetails) refundDetails).getRefundDetailsProcesses() != null) {
            mProcesses = ((DefaultRefundDetails) refundDetails).getRefundDetailsProcesses();
        }
        if (refundDetails.getRefundTransactions() != null) {
            // The whole list is replaced, not appended to, so refunds held here but absent from
            // the other list are dropped.
            mRefundTransactions = refundDetails.getRefundTransactions();
        }
    }

    @Override
    public String toString() {
        return "DefaultRefundDetails{" +
                "mStatus=" + mStatus +
                ", mProcesses=" + mProcesses +
                ", mRefundTransactions=" + mRefundTransactions +
                '}';
    }
}
