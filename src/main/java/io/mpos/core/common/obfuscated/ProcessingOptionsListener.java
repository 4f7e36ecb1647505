/*
 * Delivers a successful processing options fetch as a set of whitelist accessories together with
 * the options container, or an error otherwise.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.Set;

public interface ProcessingOptionsListener {
    void onSuccess(final Set<WhitelistAccessory> whitelistAccessories, final ProcessingOptionsContainer processingOptionsContainer);

    void onError(final MposError mposError);
}
