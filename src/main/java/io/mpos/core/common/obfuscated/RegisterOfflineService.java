/*
 * Creates a new offline CHARGE transaction in memory from the given parameters without storing it.
 * register checks the type first and the configuration second, and reports the first failing check
 * through onFailure. Otherwise it builds a DefaultTransaction with a fresh compact identifier,
 * OFFLINE mode, INITIALIZED status and auto capture. It copies amounts, descriptors and metadata
 * from the parameters and returns the transaction through onSuccess.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.TipAdjustStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class RegisterOfflineService {
    private final ResultCallback2<Transaction> listener;
    private final TransactionParameters parameters;
    private final Configuration configuration;

    public RegisterOfflineService(TransactionParameters parameters, Configuration configuration, ResultCallback2<Transaction> listener) {
        this.parameters = parameters;
        this.configuration = configuration;
        this.listener = listener;
    }

    public void register() {
        Log.i("RegisterOfflineService", "registering transaction");
        // Type is checked before configuration, so a non-CHARGE request with missing configuration
        // reports the type error.
        if (this.parameters.getType() != TransactionType.CHARGE) {
            listener.onFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "The transaction type must be CHARGE"));
        } else if (this.configuration == null || !this.configuration.isConfigured()) {
            listener.onFailure(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, "The configuration token is missing. Synchronize the SDK configuration and try again"));
        } else {
            UuidGenerator UuidGenerator = new UuidGenerator();
            DefaultTransaction transaction = new DefaultTransaction(parameters.getAmount(), parameters.getCurrency(), parameters.getType());
            // Each register call generates a new identifier, so registering the same parameters
            // twice yields two distinct transactions.
            transaction.setIdentifier(UuidGenerator.generateCompactUuid());
            transaction.setAutoCapture(true);
            transaction.setSubject(this.parameters.getSubject());
            transaction.setCustomIdentifier(this.parameters.getCustomIdentifier());
            transaction.setStatementDescriptor(this.parameters.getStatementDescriptor());
            // Milliseconds since the epoch, taken at registration rather than at execution.
            transaction.setCreatedTimestamp(System.currentTimeMillis());
            transaction.setMode(TransactionMode.OFFLINE);
            transaction.setStatus(TransactionStatus.INITIALIZED);
            // getDetails must return a DefaultTransactionDetails, or this cast throws before the
            // listener is called.
            DefaultTransactionDetails details = (DefaultTransactionDetails) transaction.getDetails();
            details.setIncludedTipAmount(this.parameters.getIncludedTipAmount());
            details.setApplicationFee(this.parameters.getApplicationFee());
            details.setMetadata(this.parameters.getMetadata());
            // New offline transactions start as not tip-adjustable, with status details code NONE.
            details.setTipAdjustStatus(TipAdjustStatus.NOT_ADJUSTABLE);
            transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.NONE);
            listener.onSuccess(transaction);
        }
    }
}
