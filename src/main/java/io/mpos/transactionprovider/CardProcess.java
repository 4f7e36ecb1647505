package io.mpos.transactionprovider;

import io.mpos.transactions.CardDetails;

/**
 * A running card read process.
 */
public interface CardProcess {

    CardDetails getCardDetails();

    /**
     * Check this before calling requestAbort on a running read.
     */
    boolean canBeAborted();

    boolean requestAbort();
}
