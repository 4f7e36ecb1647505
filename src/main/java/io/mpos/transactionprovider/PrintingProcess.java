/*
 * Exposes a print job's receipt, accessory and printer component. Both abort methods declare
 * InterruptedException.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.transactions.receipts.Receipt;

public interface PrintingProcess {

    Receipt getReceipt();

    Accessory getAccessory();

    PrinterAccessoryComponent getPrinterAccessoryComponent();

    boolean canAbort() throws InterruptedException;

    boolean requestAbort() throws InterruptedException;
}
