/*
 * Dagger assisted factory creating a PayworksAccountProcessor for a ProviderMode given at call
 * time.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory
import io.mpos.provider.ProviderMode

@AssistedFactory
interface ProviderFactory {
    fun create(providerMode: ProviderMode): PayworksAccountProcessor
}
