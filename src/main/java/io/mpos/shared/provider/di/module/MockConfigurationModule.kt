/*
 * Provides the mock-mode collaborators as singletons: breakpoints, the default delay config, the
 * mock configuration and the mock state. It also builds a DefaultMockDelay from the same
 * Breakpoints and DelayConfig instances. The class and its providers are open, so a subclass can
 * replace any of them.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides

import io.mpos.mock.Breakpoints
import io.mpos.mock.DefaultMockConfiguration
import io.mpos.mock.DefaultMockDelay
import io.mpos.mock.MockConfiguration
import io.mpos.mock.MockDelay
import io.mpos.mock.MockState
import io.mpos.shared.config.DelayConfig
import io.mpos.shared.config.delayConfigDefault

import javax.inject.Singleton

@Module
open class MockConfigurationModule {

    @Singleton
    @Provides
    open fun provideBreakPoints(): Breakpoints = Breakpoints()

    @Singleton
    @Provides
    open fun provideDelayConfig(): DelayConfig = delayConfigDefault()

    @Singleton
    @Provides
    open fun provideMockConfiguration(): MockConfiguration = DefaultMockConfiguration()

    /**
     * Receives the same Breakpoints and DelayConfig singletons that any other consumer in the
     * component gets.
     */
    @Singleton
    @Provides
    open fun provideMockDelay(
        breakpoints: Breakpoints,
        delayConfig: DelayConfig,
    ): MockDelay = DefaultMockDelay(
        delayConfig = delayConfig,
        breakpoints = breakpoints
    )

    @Singleton
    @Provides
    open fun provideMockState(): MockState = MockState()
}
