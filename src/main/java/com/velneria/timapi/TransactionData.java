package com.velneria.timapi;

/**
 * Extra data for the next transactions (Terminal.setTransactionData): the sequence number of the
 * transaction a reversal refers to.
 */
public class TransactionData {

    /**
     * Boxed so that null means no sequence number was set.
     */
    private Long transSeq;

    public Long getTransSeq() {
        return transSeq;
    }

    public void setTransSeq(long transSeq) {
        this.transSeq = transSeq;
    }
}
