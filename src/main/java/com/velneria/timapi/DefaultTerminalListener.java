package com.velneria.timapi;

/**
 * Receives the terminal's notifications and the results of the asynchronous requests. Every
 * method does nothing; a listener overrides those it needs. Calls come from the terminal's event
 * thread, one at a time.
 */
public class DefaultTerminalListener {

    /** The connection or transaction status changed (Terminal.getTerminalStatus). */
    public void terminalStatusChanged(Terminal terminal) {
    }

    /**
     * Runs on the event thread. A synchronous Terminal call from here throws
     * API_REQUEST_IN_PROGRESS, so use the …Async form instead.
     */
    public void transactionCompleted(TimEvent event, TransactionResponse response) {
    }

    /**
     * Result of balanceAsync. Under auto shift management the shift was closed before it.
     */
    public void balanceCompleted(TimEvent event, BalanceResponse response) {
    }

    public void systemInformationCompleted(TimEvent event, SystemInformationResponse response) {
    }

    public void receiptRequestCompleted(TimEvent event, ReceiptRequestResponse response) {
    }

    /** Receipts came with a response and are to be printed. */
    public void printReceipts(Terminal terminal, PrintData printData) {
    }

    public void openDialogModeCompleted(TimEvent event) {
    }

    public void showDialogCompleted(TimEvent event, ShowDialogResponse response) {
    }

    public void closeDialogModeCompleted(TimEvent event) {
    }

    /** The terminal was activated on the way to a request (auto shift management). */
    public void activateCompleted(TimEvent event, ActivateResponse response) {
    }

    /** The terminal was deactivated on the way to a request or a logout. */
    public void deactivateCompleted(TimEvent event, DeactivateResponse response) {
    }
}
