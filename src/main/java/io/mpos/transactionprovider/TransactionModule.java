package io.mpos.transactionprovider;

/**
 * Work on transactions that have been processed already: looking one up and sending its receipt.
 */
public interface TransactionModule {

    /**
     * Looks the transaction up at the backend; the listener gets it, or the error.
     */
    void lookupTransaction(String transactionIdentifier, LookupTransactionListener listener);

    /**
     * Has the backend send the customer receipt of the transaction to the email address.
     */
    void sendCustomerReceiptForTransaction(String transactionIdentifier, String emailAddress, SendReceiptListener listener);
}
