package io.mpos.transactions.offline;

import io.mpos.transactions.TransactionStatusDetails;

/**
 * An offline transaction as the backend answered its submission.
 */
public interface SubmittedTransaction {

    String getIdentifier();

    TransactionStatusDetails getStatusDetails();

    SubmittedRefundDetails getRefundDetails();
}
