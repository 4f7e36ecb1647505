package io.mpos.core.common.obfuscated;

import io.mpos.provider.ProviderMode;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.validator.ValidationExecutor;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Builds the validation runs of offline transactions. No rules are known for them, so each run has
 * no validators and passes.
 */
public class ValidatorFactory {

    public ValidationExecutor createValidator(DefaultTransaction transaction, ProviderMode mode) {
        // A new executor for every call, so runs share no state; the arguments of both methods are
        // not used.
        return ValidationExecutor.create().failFast();
    }

    public ValidationExecutor createValidatorForParameters(Transaction transaction, TransactionParameters parameters) {
        return ValidationExecutor.create().failFast();
    }
}
