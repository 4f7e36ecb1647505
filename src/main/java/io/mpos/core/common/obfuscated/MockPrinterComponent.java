/*
 * Simulates a receipt printer that reports normal state and is never busy. Each print runs on a
 * Bolts background thread and waits the short mock delay. It then notifies every registered
 * receipt listener and the caller's listener, with success or with a paper-out or cover-open error
 * as configured. Listeners added through addReceiptListener stay for every later print, while the
 * per-call listener is used for that print only.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState;
import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.errors.ErrorType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.receipts.BackendReceiptLayout;
import io.mpos.transactions.receipts.PrintLayout;
import io.mpos.transactions.receipts.Receipt;

import java.util.LinkedList;
import java.util.List;

public class MockPrinterComponent implements PrinterAccessoryComponent {

    private final MockConfiguration configuration;
    private final MockDelay delay;

    /**
     * Listeners added here are never removed and are notified of every print.
     */
    private List<ReceiptPrintingListener> receiptListeners = new LinkedList<>();

    public MockPrinterComponent(MockConfiguration configuration, MockDelay delay) {
        this.configuration = configuration;
        this.delay = delay;
    }

    public void addReceiptListener(ReceiptPrintingListener listener) {
        receiptListeners.add(listener);
    }

    @Override
    public void abort() {
    }

    @Override
    public PrinterAccessoryComponentState getState() {
        return PrinterAccessoryComponentState.NORMAL;
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.PRINTER;
    }

    @Override
    public boolean isBusy() {
        // Always false, even while a print is waiting on its delay.
        return false;
    }

    @Override
    public void printReceipt(final PrintLayout printLayout, ReceiptPrintingListener listener) {
        Task.callInBackground(() -> runPrint(printLayout, listener));
    }

    @Override
    public void printReceipt(Receipt receipt, ReceiptPrintingListener listener) {
        // A Receipt is wrapped in a BackendReceiptLayout and printed through the layout overload,
        // so both paths share runPrint.
        printReceipt(new BackendReceiptLayout(receipt), listener);
    }

    private Void runPrint(PrintLayout printLayout, ReceiptPrintingListener listener) throws Exception {
        delay.waitDelayShort();

        // The copy is made after the delay, so a listener registered while the delay runs still
        // receives this print's result. The per-call listener is added to the copy and never to
        // the shared list.
        List<ReceiptPrintingListener> receiptListeners = new LinkedList<>(this.receiptListeners);
        // The caller's listener is added last, so it is notified after the registered ones.
        receiptListeners.add(listener);

        // Behaviors not listed here send no callback to any listener.
        switch (configuration.getPrinterAccessoryComponentBehavior()) {
            case NORMAL:
                for (ReceiptPrintingListener receiptListener : receiptListeners) {
                    receiptListener.success(printLayout);
                }
                break;
            case EMPTY_PAPER:
                for (ReceiptPrintingListener receiptListener : receiptListeners) {
                    receiptListener.failure(printLayout, new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_PAPER_LOW_OR_OUT));
                }
                break;

            case COVER_OPEN:
                for (ReceiptPrintingListener receiptListener : receiptListeners) {
                    receiptListener.failure(printLayout, new DefaultMposError(ErrorType.ACCESSORY_COMPONENT_PRINTER_COVER_OPEN));
                }
                break;
        }

        return null;
    }

}
