package com.velneria.timapi;

/**
 * Result of a balance (end of day): the terminal's balance receipt.
 */
public class BalanceResponse {

    private final PrintData printData;

    /**
     * The reference is stored as given, without a copy or a null check.
     */
    public BalanceResponse(PrintData printData) {
        this.printData = printData;
    }

    public PrintData getPrintData() {
        return printData;
    }
}
