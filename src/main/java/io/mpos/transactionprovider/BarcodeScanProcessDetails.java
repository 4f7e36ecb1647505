package io.mpos.transactionprovider;

/**
 * The details of a barcode scan process.
 */
public interface BarcodeScanProcessDetails extends ProcessDetails<BarcodeScanState, BarcodeScanStateDetails> {
}
