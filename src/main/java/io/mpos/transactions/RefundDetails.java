package io.mpos.transactions;

import java.util.List;

/**
 * Whether and how far a transaction can be refunded, and the refunds made so far.
 */
public interface RefundDetails {

    RefundDetailsStatus getStatus();

    List<RefundTransaction> getRefundTransactions();
}
