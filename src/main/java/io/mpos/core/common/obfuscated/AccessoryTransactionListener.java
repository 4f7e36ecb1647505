/*
 * Reports the result of an accessory transaction lookup; both outcomes carry the reference
 * identifier, and success also carries additional accessory capabilities.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.transactions.Transaction;

public interface AccessoryTransactionListener {
    void success(final String referenceIdentifier, final Transaction transaction, final AdditionalAccessoryCapabilities additionalAccessoryCapabilities);

    void failure(final String referenceIdentifier, final MposError mposError);
}
