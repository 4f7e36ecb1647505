/*
 * Resolves the FeatureToggleManager once per ProviderScope from the merchant identifier and
 * provider mode of the initial provider options.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.provider.ProviderOptions
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.provider.di.ProviderScope
import kotlinx.coroutines.runBlocking

@Module
internal open class FeatureToggleManagerModule {

    @ProviderScope
    @Provides
    open fun provideFeatureToggleManager(
            featureToggleManagerProvider: FeatureToggleManagerProvider,
            @Initial providerOptions: ProviderOptions
    ): FeatureToggleManager {
        // runBlocking holds the thread building the component until provide returns, and an
        // exception thrown there fails the injection.
        return runBlocking {
            featureToggleManagerProvider.provide(providerOptions.merchantIdentifier, providerOptions.providerMode)
        }
    }
}
