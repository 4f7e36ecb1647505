/*
 * Dagger subcomponent that builds the DefaultProvider and DefaultTransactionProvider from
 * ProviderOptions given to its builder. Its modules supply the wiring. Bindings scoped with
 * ProviderScope live exactly as long as one component instance. It also hands out builders for the
 * transaction and periodic update subcomponents, which can see its bindings and those of the
 * parent graph.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent

import io.mpos.provider.ProviderOptions
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.DefaultProviderModule
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.shared.provider.di.module.ExecutorsModule
import io.mpos.shared.provider.di.module.FeatureToggleManagerModule
import io.mpos.shared.transactionprovider.DefaultTransactionProvider

@Subcomponent(
    modules = [
        DefaultProviderModule::class,
        ExecutorsModule::class,
        FeatureToggleManagerModule::class,
    ]
)
@ProviderScope
interface DefaultProviderComponent {
    fun createDefaultProvider(): DefaultProvider
    fun createDefaultTransactionProvider(): DefaultTransactionProvider

    fun transactionComponentBuilder(): TransactionComponent.Builder

    fun periodicalUpdateRunnerComponent(): PeriodicalUpdateRunnerComponent.Builder

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun providerOptions(@Initial providerOptions: ProviderOptions): Builder

        fun build(): DefaultProviderComponent
    }
}
