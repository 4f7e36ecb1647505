/*
 * Turns stored offline transactions into submitted-transaction records for a batch result. Every
 * transaction, and every refund transaction included with it, is given status details with code
 * ERROR_TRANSACTION_PENDING_MANUAL_REVIEW, whose description and developer description are the
 * code's name. Refund details are carried over only when the transaction's refund status is
 * REFUNDED.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedRefundDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedRefundTransaction;
import io.mpos.shared.transactions.offline.DefaultSubmittedTransaction;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;

public class OfflineTransactionConverter {

    /**
     * Kept as given and read on each call to toSubmittedTransactions.
     */
    private final List<Transaction> transactions;

    public OfflineTransactionConverter(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    /**
     * Returns a new list in input order, with one entry per transaction. An empty input gives an
     * empty list, and a null list throws NullPointerException in the loop.
     */
    public List<SubmittedTransaction> toSubmittedTransactions() {
        List<SubmittedTransaction> submittedTransactions = new ArrayList<>();
        for (Transaction transaction : this.transactions) {
            submittedTransactions.add(toSubmittedTransaction(transaction));
        }
        return submittedTransactions;
    }

    /**
     * A refund record is built from the refund's identifier and the pending-manual-review status
     * details alone.
     */
    private SubmittedRefundTransaction toSubmittedRefundTransaction(RefundTransaction transaction) {
        DefaultTransactionStatusDetails createTransactionStateDetails = new DefaultTransactionStatusDetails();
        createTransactionStateDetails.setCode(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW);
        createTransactionStateDetails.setDescription(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW.name());
        createTransactionStateDetails.setDeveloperDescription(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW.name());
        return new DefaultSubmittedRefundTransaction(transaction.getIdentifier(), createTransactionStateDetails);
    }

    private SubmittedTransaction toSubmittedTransaction(Transaction transaction) {
        DefaultTransactionStatusDetails createTransactionStateDetails = new DefaultTransactionStatusDetails();
        createTransactionStateDetails.setCode(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW);
        createTransactionStateDetails.setDescription(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW.name());
        createTransactionStateDetails.setDeveloperDescription(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW.name());
        // Null unless the transaction has refund details with status REFUNDED.
        SubmittedRefundDetails submittedRefundDetails = toSubmittedRefundDetails(transaction);
        return new DefaultSubmittedTransaction(transaction.getIdentifier(), createTransactionStateDetails, submittedRefundDetails);
    }

    private List<SubmittedRefundTransaction> toSubmittedRefundTransactions(List<RefundTransaction> refundTransactions) {
        // A null refund list stays null rather than becoming an empty list.
        if (refundTransactions == null) {
            return null;
        }
        List<SubmittedRefundTransaction> submittedRefundTransactions = new ArrayList<>();
        for (RefundTransaction refundTransaction : refundTransactions) {
            submittedRefundTransactions.add(toSubmittedRefundTransaction(refundTransaction));
        }
        return submittedRefundTransactions;
    }

    private SubmittedRefundDetails toSubmittedRefundDetails(Transaction transaction) {
        // Example: refund details with status REFUNDED and two refund transactions give details
        // holding REFUNDED and two pending-manual-review refund records. Any other status, or no
        // refund details at all, gives null.
        if (transaction.getRefundDetails() == null || transaction.getRefundDetails().getStatus() != RefundDetailsStatus.REFUNDED) {
            return null;
        }
        RefundDetailsStatus status = transaction.getRefundDetails().getStatus();
        List<SubmittedRefundTransaction> transactions = toSubmittedRefundTransactions(transaction.getRefundDetails().getRefundTransactions());
        return new DefaultSubmittedRefundDetails(status, transactions);
    }

}
