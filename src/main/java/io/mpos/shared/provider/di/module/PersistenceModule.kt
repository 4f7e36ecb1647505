/*
 * Provides one MposDatabaseProvider per component. It is built on the SQL driver factory of the
 * injected PlatformToolkit, which the base PlatformToolkitModule does not supply itself.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides

import io.mpos.platform.PlatformToolkit
import io.mpos.shared.provider.MposDatabaseProvider

import javax.inject.Singleton

@Module
class PersistenceModule {

    @Singleton
    @Provides
    fun mposDatabaseProvider(platformToolkit: PlatformToolkit): MposDatabaseProvider {
        return MposDatabaseProvider(
            driverFactory = platformToolkit.getSqlDriverFactory()
        )
    }
}
