/*
 * Builds the payment object graph for one provider scope: three memory caches, two gateways, a
 * PaymentFeature over both gateways, and the TransactionProvider in front of it. The accessory,
 * transaction and payment details caches go by reference to both gateways, and the transaction
 * cache also goes to the TransactionProvider, so all of them share entries. The merchant secret
 * cache comes from outside this module and is filled when the provider is built.
 */
package io.mpos.shared.provider.di.component

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.core.common.obfuscated.PaymentDetails2
import io.mpos.core.common.obfuscated.PaymentFeature
import io.mpos.core.common.obfuscated.ServerGateway
import io.mpos.core.common.obfuscated.TerminalGateway
import io.mpos.core.common.obfuscated.TerminalGateway2
import io.mpos.core.common.obfuscated.TerminalGatewayImpl
import io.mpos.core.common.obfuscated.TransactionProviderImpl
import io.mpos.core.common.obfuscated.TransactionRequest3
import io.mpos.featureScope
import io.mpos.gatewayScope
import io.mpos.logger.logError
import io.mpos.platform.MainScopeProvider
import io.mpos.platform.PlatformToolkit
import io.mpos.provider.ProviderMode
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.provider.di.MerchantId
import io.mpos.shared.provider.di.MerchantSecret
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.transactionprovider.TransactionProvider
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.plus
import kotlinx.coroutines.runBlocking

/**
 * Every binding here is ProviderScope, so one component makes each object once and hands the same
 * cache instance to every consumer.
 */
@Module
internal class TransactionProviderModule {
    @Provides
    @ProviderScope
    internal fun provideTransactionProvider(
            @MerchantId merchantId: String,
            @MerchantSecret merchantSecret: String,
            providerMode: ProviderMode,
            merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
            feature: PaymentFeature,
            transactionMemCache: MemoryCache<String, TransactionRequest3>,
            mainScopeProvider: MainScopeProvider
    ): TransactionProvider {
        // runBlocking holds the calling thread until the secret is stored under merchantId, so the
        // write is done before the provider exists.
        runBlocking { merchantMemCache.putSafe(merchantId, CacheableMerchantSecret(merchantSecret)) }
        // The boundary scope is the platform main scope, and the transaction cache is the same
        // scoped instance both gateways receive.
        return TransactionProviderImpl(
                providerMode = providerMode,
                merchantId = merchantId,
                feature = feature,
                transactionMemCache = transactionMemCache,
                boundaryScope = mainScopeProvider.mainScope
        )
    }

    @Provides
    @ProviderScope
    internal fun provideFeature(
            serverGateway: TerminalGateway,
            terminalGateway: TerminalGateway2
    ): PaymentFeature {
        // The scope is featureScope plus a CoroutineExceptionHandler. An uncaught exception from a
        // coroutine launched in it is logged under the PaymentFeature tag, not sent to the default
        // handler. featureScope's Job is kept, so cancelling featureScope also cancels this scope.
        // The TerminalGateway argument is passed as terminalGateway and the TerminalGateway2
        // argument as clientGateway.
        return PaymentFeature(
                coroutinesScope = featureScope.plus(object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        logError("PaymentFeature", "Error happened", exception)
                    }
                }),
                terminalGateway = serverGateway,
                clientGateway = terminalGateway
        )
    }


    @Provides
    @ProviderScope
    internal fun provideServerGateway(
            backendApi: SdkBackendApi,
            accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
            merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
            transactionMemCache: MemoryCache<String, TransactionRequest3>,
            paymentDetailsMemCache: MemoryCache<String, PaymentDetails2>
    ): TerminalGateway {
        // Only this gateway receives the backend API and the merchant secret cache; both gateways
        // run on gatewayScope.
        return ServerGateway(
                backendApi,
                accessoryMemCache,
                merchantMemCache,
                transactionMemCache,
                paymentDetailsMemCache,
                gatewayScope
        )
    }

    @Provides
    @ProviderScope
    internal fun provideTerminalGateway(
            platformToolkit: PlatformToolkit,
            accessoryMemCache: MemoryCache<String, AbstractPaymentAccessory>,
            transactionMemCache: MemoryCache<String, TransactionRequest3>,
            paymentDetailsMemCache: MemoryCache<String, PaymentDetails2>
    ): TerminalGateway2 {
        return TerminalGatewayImpl(
                platformToolkit,
                accessoryMemCache,
                transactionMemCache,
                paymentDetailsMemCache,
                gatewayScope
        )
    }

    /**
     * Each payment cache is created on featureScope with its own tag.
     */
    @Provides
    @ProviderScope
    fun provideAccessoryMemCache(): MemoryCache<String, AbstractPaymentAccessory> {
        return memoryCache("AccessoryMemCache", featureScope)
    }

    @Provides
    @ProviderScope
    internal fun provideTransactionMemCache(): MemoryCache<String, TransactionRequest3> {
        return memoryCache("TransactionMemCache", featureScope)
    }

    @Provides
    @ProviderScope
    internal fun providePaymentDetailsMemCache(): MemoryCache<String, PaymentDetails2> {
        return memoryCache("PaymentDetailsMemCache", featureScope)
    }
}
