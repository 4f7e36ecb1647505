package io.mpos.transactions;

import java.math.BigDecimal;

/**
 * Representation of one single incremental authorization transaction for a {@link Transaction}.
 */
public interface IncrementalAuthorizationTransaction {

    /**
     * Identifier of the incremental authorization transaction.
     */
    String getIdentifier();

    /**
     * The current status of the transaction.
     */
    TransactionStatus getStatus();

    /**
     * The details of the status. (optional)
     */
    TransactionStatusDetails getStatusDetails();

    /**
     * {@link BigDecimal} indicating the transaction's amount.
     */
    BigDecimal getAmount();

    /**
     * The amount's currency.
     */
    Currency getCurrency();

    /**
     * Indicates the created datetime.
     */
    long getCreatedTimestamp();

    /**
     * Indicates the type of authorization. (optional)
     */
    TransactionType getType();

    /**
     * The refund details of the transaction.
     * Note that this exists only if the transaction is refunded.
     */
    RefundDetails getRefundDetails();

}
