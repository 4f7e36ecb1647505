package com.velneria.timapi;

import java.util.List;

/**
 * The receipts that came with a response.
 */
public class PrintData {

    private final List<Receipt> receipts;

    public PrintData(List<Receipt> receipts) {
        // The list is kept as given, not copied.
        this.receipts = receipts;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }
}
