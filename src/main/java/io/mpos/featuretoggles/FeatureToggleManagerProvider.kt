package io.mpos.featuretoggles

import io.mpos.provider.ProviderMode

/**
 * Feature toggle manager provider
 */
interface FeatureToggleManagerProvider {

    /**
     * Provides initialized feature toggle manager instance
     */
    suspend fun provide(merchantId: String, providerMode: ProviderMode): FeatureToggleManager
}
