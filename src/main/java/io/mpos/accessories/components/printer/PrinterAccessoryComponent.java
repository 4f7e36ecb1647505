package io.mpos.accessories.components.printer;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.transactions.receipts.PrintLayout;
import io.mpos.transactions.receipts.Receipt;

/**
 * A PaymentAccessory is treated as being composed out of multiple components.
 * This interface handles the printing of receipts.
 */
public interface PrinterAccessoryComponent extends AccessoryComponent {

    /**
     * Attempts to print a layout on the printer device of the PaymentAccessory.
     * @param printLayout To print
     * @param listener Which sends back success/failure
     */
    void printReceipt(PrintLayout printLayout, ReceiptPrintingListener listener);

    /**
     * Attempts to print an arbitrary receipt on the printer device of the PaymentAccessory.
     * @param arbitraryReceipt To print
     * @param listener Which sends back success/failure
     */
    void printReceipt(Receipt arbitraryReceipt, ReceiptPrintingListener listener);

    /**
     * Returns the state of this component
     * @return The state
     */
    PrinterAccessoryComponentState getState();
}
