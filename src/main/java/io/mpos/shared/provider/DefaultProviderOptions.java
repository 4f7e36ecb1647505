package io.mpos.shared.provider;

import io.mpos.provider.ProviderMode;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

/**
 * The options a provider is created with: mode, merchant credentials and supported actions.
 */
public class DefaultProviderOptions extends AbstractProviderOptions {

    /**
     * Adds nothing of its own. Every argument goes to the base constructor unchanged and in the
     * same order.
     */
    public DefaultProviderOptions(ProviderMode mode, String merchantIdentifier, String merchantSecretKey, EnumSet<TransactionAction> supportedActions) {
        super(mode, merchantIdentifier, merchantSecretKey, supportedActions);
    }
}
