/*
 * Reads only the feature toggles of a merchant's stored records.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode

internal fun LocalRecordStore.loadFeatureToggles(merchantId: String, providerMode: ProviderMode) = load(merchantId, providerMode).featureToggles
