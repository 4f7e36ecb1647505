/*
 * Dagger subcomponent that creates a PeriodicalUpdateRunner with PeriodicalUpdateRunnerModule from
 * an ExecutorConfig set on its builder. DefaultProviderComponent hands out that builder.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent

import io.mpos.shared.provider.di.Initial
import io.mpos.shared.provider.di.module.PeriodicalUpdateRunnerModule
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner

@Subcomponent(
    modules = [
        PeriodicalUpdateRunnerModule::class,
    ]
)
interface PeriodicalUpdateRunnerComponent {
    fun createPeriodicalUpdateRunner(): PeriodicalUpdateRunner

    @Subcomponent.Builder
    interface Builder{
        @BindsInstance
        fun executorConfig(@Initial executorConfig: ExecutorConfig) : Builder

        fun build(): PeriodicalUpdateRunnerComponent
    }
}
