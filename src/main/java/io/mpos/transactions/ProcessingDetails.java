package io.mpos.transactions;

/**
 * How the backend processed a transaction (DefaultProcessingDetails holds it).
 */
public interface ProcessingDetails {
}
