package io.mpos.transactionprovider;

/**
 * State changes and the end of a printing process.
 */
public interface PrintingProcessListener {

    void onStatusChanged(PrintingProcess printingProcess, PrintingProcessDetails details);

    void onCompleted(PrintingProcess printingProcess, PrintingProcessDetails details);
}
