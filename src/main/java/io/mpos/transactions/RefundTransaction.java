package io.mpos.transactions;

import java.math.BigDecimal;

/**
 * Representation of one single refund transaction for a {@link Transaction}.
 */
public interface RefundTransaction {

    /**
     * Identifier of the refund transaction.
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
     * Indicates the type of refund.
     */
    TransactionType getType();

    /**
     * Indicates the type code of the refund operation this refund transaction contains.
     */
    TransactionTypeDetailsCode getCode();

}
