/*
 * Dagger module that supplies VoidQueue as one singleton-scoped VoidQueueImpl built from the
 * injected ForceVoidTransactionServiceFactory, so every consumer in that component shares the same
 * queue.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.VoidQueueImpl
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.processors.payworks.VoidQueue
import javax.inject.Singleton

@Module
class VoidQueueModule {

    @Provides
    @Singleton
    fun voidQueue(serviceFactory: ForceVoidTransactionServiceFactory): VoidQueue {
        return VoidQueueImpl(serviceFactory)
    }
}
