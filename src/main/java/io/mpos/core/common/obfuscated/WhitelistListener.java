/*
 * Receives the outcome of a whitelist fetch for one payment accessory; both success and failure
 * name that accessory, and success adds its set of whitelist accessories.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.Set;

public interface WhitelistListener {
    void success(final PaymentAccessory paymentAccessory, final Set<WhitelistAccessory> whitelistAccessories);
    void failure(final PaymentAccessory paymentAccessory, final MposError mposError);
}
