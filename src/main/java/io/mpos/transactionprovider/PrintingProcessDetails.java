package io.mpos.transactionprovider;

/**
 * The details of a printing process.
 */
public interface PrintingProcessDetails extends ProcessDetails<PrintingProcessDetailsState, PrintingProcessDetailsStateDetails> {
}
