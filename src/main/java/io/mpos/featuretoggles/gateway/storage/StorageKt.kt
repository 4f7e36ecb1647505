/*
 * Returns only the stored feature toggle strings, or an empty list when read falls back to
 * defaults.
 */
@file:JvmName("StorageKt")

package io.mpos.featuretoggles.gateway.storage

import io.mpos.provider.ProviderMode

fun RecordsStorage.readFeatureToggles(
    merchantId: String,
    providerMode: ProviderMode
) = read(merchantId, providerMode).featureToggles
