/*
 * Transaction-specific process details, typed to the two transaction state enums, that add
 * transaction information and an abortable flag.
 */
package io.mpos.transactionprovider;

public interface TransactionProcessDetails extends ProcessDetails<TransactionProcessDetailsState, TransactionProcessDetailsStateDetails>{

    TransactionInformation getTransactionInformation();

    boolean isAbortable();
}
