/*
 * Builds a ProviderOptions from a mode, a merchant identifier, a secret key and the allowed
 * actions. MposHelper.getProviderOptionsFactory returns a DefaultProviderOptionsFactory that
 * implements this interface.
 */
package io.mpos.provider;

import io.mpos.errors.MposRuntimeException;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

public interface ProviderOptionsFactory {

    ProviderOptions createProviderOptions(ProviderMode providerMode,
                                          String merchantIdentifier,
                                          String merchantSecretKey,
                                          EnumSet<TransactionAction> supportedActions) throws MposRuntimeException;

}
