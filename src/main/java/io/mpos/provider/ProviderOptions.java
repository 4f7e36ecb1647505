/*
 * Read-only view of the settings a provider runs with: the merchant credentials, the provider mode
 * and the transaction actions it allows.
 */
package io.mpos.provider;

import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

public interface ProviderOptions {

    String getMerchantIdentifier();

    String getMerchantSecretKey();

    ProviderMode getProviderMode();

    EnumSet<TransactionAction> getSupportedActions();

}
