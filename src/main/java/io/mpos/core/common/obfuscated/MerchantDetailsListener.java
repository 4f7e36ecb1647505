/*
 * Receives either the merchant details that were loaded or the error that prevented loading.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.configuration.MerchantDetails;

public interface MerchantDetailsListener {
    void onSuccess(final MerchantDetails merchantDetails);

    void onError(final MposError mposError);
}
