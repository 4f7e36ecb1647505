package io.mpos.backend.api

import io.mpos.provider.ProviderMode

/**
 * Holds the {merchantId, merchantSecret} pair plus the target mPOS environment.
 */
class MerchantCredentials(
    val merchantId: String,
    val merchantSecret: String,
    val providerMode: ProviderMode
) {

}
