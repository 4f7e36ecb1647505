package io.mpos.transactions.offline;

import io.mpos.transactions.TransactionStatusDetails;

/**
 * A refund of a submitted offline transaction.
 */
public interface SubmittedRefundTransaction {

    String getIdentifier();

    TransactionStatusDetails getStatusDetails();
}
