package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Amount details of a transaction beyond its amount: the tip it includes, the application fee,
 * the merchant's metadata and whether the tip can still be adjusted.
 */
public interface TransactionDetails {

    BigDecimal getIncludedTipAmount();

    BigDecimal getApplicationFee();

    /**
     * Any value may be null; DefaultTransactionDetails holds none until one is set.
     */
    Map<String, String> getMetadata();

    TipAdjustStatus getTipAdjustStatus();
}
