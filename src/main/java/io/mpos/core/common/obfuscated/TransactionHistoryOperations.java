/*
 * Abstract provider-backed queries over past transactions: filtered lists, one transaction's
 * details, and a transaction tied to an accessory, each reported through a listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.Provider;
import io.mpos.transactionprovider.FilterParameters;

public abstract class TransactionHistoryOperations extends ProviderBase {

    public TransactionHistoryOperations(Provider provider) {
        super(provider);
    }

    abstract public void fetchTransactions(
            FilterParameters filterParameters,
            boolean descending,
            int maximum,
            int minimum,
            TransactionQueryListener callback);

    /**
     * Details come back as a string through a StringResultListener rather than as a transaction.
     */
    abstract public void fetchTransactionDetails(String transactionIdentifier, String merchantIdentifier, StringResultListener callback);
    abstract public void fetchTransactionForAccessory(String method, String paymentDetails, AccessoryTransactionListener handler);
}
