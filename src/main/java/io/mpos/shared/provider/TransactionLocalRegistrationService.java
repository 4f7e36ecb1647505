package io.mpos.shared.provider;

import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Registers a transaction on the device, without a server round trip: it builds the initialized
 * transaction that a later execute (with the account parameters) sends to the server.
 */
public class TransactionLocalRegistrationService {

    public DefaultTransaction createFromTransactionParametersAndAccountParameters(TransactionParameters transactionParameters, AccountParameters accountParameters) {
        // Besides amount, currency and type, only subject, custom identifier and statement
        // descriptor are copied from the parameters.
        DefaultTransaction transaction = new DefaultTransaction(transactionParameters.getAmount(), transactionParameters.getCurrency(), transactionParameters.getType());
        transaction.setSubject(transactionParameters.getSubject());
        transaction.setCustomIdentifier(transactionParameters.getCustomIdentifier());
        transaction.setStatementDescriptor(transactionParameters.getStatementDescriptor());
        // Device clock in milliseconds since the epoch, taken at registration.
        transaction.setCreatedTimestamp(System.currentTimeMillis());
        // Mode and status are fixed here, whatever the parameters hold.
        transaction.setMode(TransactionMode.ONLINE);
        transaction.setStatus(TransactionStatus.INITIALIZED);
        return transaction;
    }
}
