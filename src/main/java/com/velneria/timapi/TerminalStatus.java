/*
 * Holds the last known connection and transaction status as a fixed pair. The constructor sets
 * both fields once and stores them as given, with no check for null. toString joins the two names
 * with a slash: a LOGGED_IN link gives text that starts with "LOGGED_IN/".
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.ConnectionStatus;
import com.velneria.timapi.constants.TransactionStatus;

/**
 * The terminal's state as last known: link and transaction status.
 */
public class TerminalStatus {

    private final ConnectionStatus connectionStatus;
    private final TransactionStatus transactionStatus;

    public TerminalStatus(ConnectionStatus connectionStatus, TransactionStatus transactionStatus) {
        this.connectionStatus = connectionStatus;
        this.transactionStatus = transactionStatus;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    @Override
    public String toString() {
        return connectionStatus + "/" + transactionStatus;
    }
}
