/*
 * Declares what callers can read from a payment configuration: merchant details, processing
 * options and whitelisted accessories. It also declares invalidate to reset that state,
 * isConfigured to test readiness, and a lookup that returns either matching whitelist entries or
 * an error as a pair.
 */
package io.mpos.shared.provider.configuration;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.util.Pair;

import java.util.Set;

public interface Configuration {
    MerchantDetails getMerchantDetails();

    ProcessingOptionsContainer getProcessingOptionsContainer();

    Set<WhitelistAccessory> getWhitelistAccessories();

    void invalidate();

    boolean isConfigured();

    Pair<Set<WhitelistAccessory>, MposError> getWhitelistAccessoryForAccessory(
            PaymentAccessory accessory);
}
