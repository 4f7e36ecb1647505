/*
 * Dagger assisted factory that builds an AccountProcessor for a caller-chosen provider mode.
 */
package io.mpos.shared.processors

import dagger.assisted.AssistedFactory

import io.mpos.provider.ProviderMode

@AssistedFactory
interface AccountProcessorFactory {
    fun create(providerMode: ProviderMode): AccountProcessor
}
