package com.velneria.timapi;

/**
 * Result of a receipt request: the copies of the receipts.
 */
public class ReceiptRequestResponse {

    private final PrintData printData;

    public ReceiptRequestResponse(PrintData printData) {
        // The reference is stored as given, without a copy.
        this.printData = printData;
    }

    public PrintData getPrintData() {
        return printData;
    }
}
