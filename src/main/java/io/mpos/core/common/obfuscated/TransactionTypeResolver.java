package io.mpos.core.common.obfuscated;

import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class TransactionTypeResolver {
    /**
     * Returns the type from the given parameters, or null when no parameters are passed.
     */
    public static TransactionType getTransactionType(TransactionParameters parameters) {
        if (parameters != null) {
            return parameters.getType();
        }

        return null;
    }
}
