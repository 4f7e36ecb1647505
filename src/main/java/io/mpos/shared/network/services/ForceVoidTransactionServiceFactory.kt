/*
 * Dagger assisted factory that builds the force-void service from caller-supplied provider
 * options.
 */
package io.mpos.shared.network.services

import dagger.assisted.AssistedFactory

import io.mpos.provider.ProviderOptions

@AssistedFactory
fun interface ForceVoidTransactionServiceFactory {
    fun create(
        providerOptions: ProviderOptions
    ) : ForceVoidTransactionService
}
