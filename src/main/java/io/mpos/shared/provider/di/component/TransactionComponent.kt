/*
 * Dagger subcomponent that yields the DefaultTransactionWorkflow and the PaymentWorkflow for the
 * DefaultTransaction and Configuration given to its builder. ProcessorModule and
 * TransactionWorkflowModule supply the wiring. It carries no scope, so an unscoped binding
 * produces a new object on each provision call.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent

import io.mpos.core.common.obfuscated.TransactionWorkflowModule
import io.mpos.core.common.obfuscated.PaymentWorkflow
import io.mpos.shared.provider.ProcessorModule
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.DefaultTransactionWorkflow

@Subcomponent(
    modules = [
        ProcessorModule::class,
        TransactionWorkflowModule::class
    ]
)
interface TransactionComponent {
    fun defaultTransactionWorkflow(): DefaultTransactionWorkflow

    fun paymentWorkflow(): PaymentWorkflow

    @Subcomponent.Builder
    interface Builder {
        /**
         * Both transaction and configuration must be set before build. The bound instances are
         * injectable anywhere inside this subcomponent.
         */
        @BindsInstance
        fun transaction(transaction: DefaultTransaction): Builder

        @BindsInstance
        fun configuration(configuration: Configuration): Builder

        fun build(): TransactionComponent
    }
}
