/*
 * Writes info-level log lines under one fixed tag, adding the error info or transaction status to
 * the caller's message in a bracketed suffix. A null error or null transaction does not cause a
 * failure; it is written as placeholder text.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.transactions.Transaction;

public class ComponentLogger {

    /**
     * Tag passed to every Log.i call made by this instance.
     */
    private final String tag;

    public ComponentLogger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.i(tag, message);
    }

    public void logError(String message, MposError error) {
        // A null error is written as the literal text null, so logError("Read failed", null) logs
        // "Read failed (Error: null)".
        String errorInfo = (error != null ? error.getInfo() : "null");
        Log.i(tag, String.format("%s (Error: %s)", message, errorInfo));
    }

    public void logTransactionStatus(String message, Transaction transaction) {
        // When the transaction or its status is null the status is empty, which gives for example
        // "Paid (Transaction status: )".
        String status = (transaction != null && transaction.getStatus() != null ? transaction.getStatus().toString() : "");
        Log.i(tag, String.format("%s (Transaction status: %s)", message, status));
    }

    public void logTransactionStatusError(String message, Transaction transaction, MposError error) {
        String status = (transaction != null && transaction.getStatus() != null ? transaction.getStatus().toString() : "");
        String errorInfo = (error != null ? error.getInfo() : "null");
        // Both parts go into one line, with the error info in single quotes, for example "Done
        // (Transaction status: , error: 'null')" when both are null.
        Log.i(tag, String.format("%s (Transaction status: %s, error: '%s')", message, status, errorInfo));
    }

    public void formatTransactionStatus(String message, Transaction transaction) {
        String status = (transaction != null && transaction.getStatus() != null ? transaction.getStatus().toString() : "");
        String.format("%s (Transaction status: %s)", message, status);
    }

    public void formatTransactionStatusError(String message, Transaction transaction, MposError error) {
        String status = (transaction != null && transaction.getStatus() != null ? transaction.getStatus().toString() : "");
        String errorInfo = (error != null ? error.getInfo() : "null");
        String.format("%s (Transaction status: %s), error: '%s'", message, status, errorInfo);
    }

}
