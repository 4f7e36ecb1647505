/*
 * Supplies the TransactionProcessor for the injected DefaultTransaction by asking DefaultProvider
 * to choose one; being unscoped, it asks again on each injection.
 */
package io.mpos.shared.provider

import dagger.Module
import dagger.Provides
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.transactions.DefaultTransaction

@Module
class ProcessorModule {
    @Provides
    fun abstractTransactionProcessor(defaultProvider: DefaultProvider, transaction: DefaultTransaction): TransactionProcessor {
        return defaultProvider.getTransactionProcessor(transaction)
    }
}
