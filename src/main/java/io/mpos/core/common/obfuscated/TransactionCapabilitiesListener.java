/*
 * Reports failure with an error, or success with the transaction and the additional accessory
 * capabilities that come with it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.transactions.Transaction;

public interface TransactionCapabilitiesListener {
    void failure(final MposError error);

    void success(final Transaction transaction, final AdditionalAccessoryCapabilities additionalAccessoryCapabilities);
}
