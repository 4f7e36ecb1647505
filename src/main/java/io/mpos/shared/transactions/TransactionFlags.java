package io.mpos.shared.transactions;

/**
 * Internal marks of a transaction: whether it was approved online or offline by the card, and
 * whether it is an original transaction or one that replaces another.
 */
public class TransactionFlags {

    public enum ApprovalType {
        UNKNOWN,
        ONLINE,
        OFFLINE
    }

    public enum TransactionGeneration {
        ORIGINAL,
        REPLACEMENT
    }

    /**
     * A new instance is an original transaction whose approval route is not yet known.
     */
    private ApprovalType mApprovalType = ApprovalType.UNKNOWN;
    private TransactionGeneration mTransactionGeneration = TransactionGeneration.ORIGINAL;

    public ApprovalType getApprovalType() {
        return mApprovalType;
    }

    /**
     * The value is stored as given; null is not rejected.
     */
    public void setApprovalType(ApprovalType approvalType) {
        mApprovalType = approvalType;
    }

    public TransactionGeneration getTransactionGeneration() {
        return mTransactionGeneration;
    }

    public void setTransactionGeneration(TransactionGeneration transactionGeneration) {
        mTransactionGeneration = transactionGeneration;
    }

    @Override
    public String toString() {
        return "TransactionFlags{" +
                "mApprovalType=" + mApprovalType +
                ", mTransactionGeneration=" + mTransactionGeneration +
                '}';
    }
}
