/*
 * Provides one Profiler per component, shared by the HTTP client setup and the platform toolkit.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides

import io.mpos.shared.helper.Profiler

import javax.inject.Singleton

@Module
open class ProfilerModule {

    @Provides
    @Singleton
    open fun provideProfiler(): Profiler = Profiler()
}
