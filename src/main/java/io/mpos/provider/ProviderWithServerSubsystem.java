/*
 * Extends Provider with registerTransaction, whose outcome can only reach callers through the
 * TransactionRegisterListener registered on Provider.
 */
package io.mpos.provider;

import io.mpos.errors.MposRuntimeException;
import io.mpos.transactions.parameters.TransactionParameters;

public interface ProviderWithServerSubsystem extends Provider {

    void registerTransaction(TransactionParameters registerParameters) throws  MposRuntimeException;

}
