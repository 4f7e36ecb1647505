/*
 * Lists the detailed printing states, with separate failures for an open cover and for low or
 * missing paper besides the general FAILED.
 */
package io.mpos.transactionprovider;

/**
 * The detailed state of a printing process.
 */
public enum PrintingProcessDetailsStateDetails {
    INITIALIZED,
    FETCHING_TRANSACTION,
    CONNECTING_TO_PRINTER,
    CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER,
    SENDING_CHECKING_PRINTER_STATE,
    SENDING_TO_PRINTER,
    SENT_TO_PRINTER,
    ABORTED,
    FAILED_PRINTER_ERROR_COVER_OPEN,
    FAILED_PRINTER_ERROR_PAPER_LOW_OR_OUT,
    FAILED
}
