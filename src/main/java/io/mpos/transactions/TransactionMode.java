package io.mpos.transactions;

/**
 * Whether a transaction is processed online or stored offline.
 */
public enum TransactionMode {
    ONLINE,
    OFFLINE
}
