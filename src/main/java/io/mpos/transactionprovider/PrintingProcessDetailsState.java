package io.mpos.transactionprovider;

/**
 * The state of a printing process.
 */
public enum PrintingProcessDetailsState {
    /**
     * CREATED is the state before any work; ABORTED and FAILED end a process without printing.
     */
    CREATED,
    FETCHING_TRANSACTION,
    CONNECTING_TO_PRINTER,
    SENDING_TO_PRINTER,
    SENT_TO_PRINTER,
    ABORTED,
    FAILED
}
