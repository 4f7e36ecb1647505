/*
 * Callback that reports whether printing a layout succeeded or failed, with the error.
 */
package io.mpos.accessories.components.printer;

import io.mpos.errors.MposError;
import io.mpos.transactions.receipts.PrintLayout;

public interface ReceiptPrintingListener {
    void success(PrintLayout receipt);
    void failure(PrintLayout receipt, MposError error);
}
