/*
 * Builds DefaultProviderOptions from a mode, merchant credentials and the supported transaction
 * actions, but first validates the credentials and the action set, throwing
 * IllegalArgumentException at the first failed check.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.DetailsTextHelper;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderOptionsFactory;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

public class DefaultProviderOptionsFactory implements ProviderOptionsFactory
{
    @Override
    public ProviderOptions createProviderOptions(ProviderMode providerMode,
                                                 String merchantIdentifier,
                                                 String merchantSecretKey,
                                                 EnumSet<TransactionAction> supportedActions) {
        // The checks run in this order, so input with both a bad identifier and a bad key reports
        // only the identifier error; DetailsTextHelper decides which characters are accepted.
        if (!DetailsTextHelper.isValidMerchantIdentifier(merchantIdentifier)) {
            throw new IllegalArgumentException("merchantIdentifier can contain only hex characters and '-'");
        } else if (!DetailsTextHelper.isValidMerchantSecretKey(merchantSecretKey)) {
            throw new IllegalArgumentException("merchantSecretKey can contain only digits and letters");
        } else if (supportedActions == null) {
            // An empty EnumSet passes; only null is rejected.
            throw new IllegalArgumentException("supportedActions must not be null");
        }
        // providerMode is passed through without a check of its own.
        return new DefaultProviderOptions(providerMode, merchantIdentifier, merchantSecretKey, supportedActions);
    }
}
