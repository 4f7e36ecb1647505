/*
 * Dagger subcomponent that produces a TransactionProvider from a merchant id, a merchant secret
 * and a ProviderMode given to its builder, with TransactionProviderModule supplying the wiring
 * under ProviderScope.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent

import io.mpos.provider.ProviderMode
import io.mpos.shared.provider.di.MerchantId
import io.mpos.shared.provider.di.MerchantSecret
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.transactionprovider.TransactionProvider

@ProviderScope
@Subcomponent(
    modules = [
        TransactionProviderModule::class,
    ]
)
interface PaymentFeatureComponent {
    fun provideTransactionProvider(): TransactionProvider

    @Subcomponent.Builder
    interface Builder {
        /**
         * Both credentials are plain Strings, so only the MerchantId and MerchantSecret qualifiers
         * keep the two bindings apart. All three setters must be called before build.
         */
        @BindsInstance
        fun merchantId(@MerchantId merchantId: String): Builder

        @BindsInstance
        fun merchantSecret(@MerchantSecret merchantSecret: String): Builder

        @BindsInstance
        fun providerMode(providerMode: ProviderMode): Builder

        fun build(): PaymentFeatureComponent
    }
}
