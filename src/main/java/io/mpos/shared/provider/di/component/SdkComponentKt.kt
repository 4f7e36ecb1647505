/*
 * Blocking helpers that store a merchant secret in the SdkComponent memory cache under the
 * merchant identifier. Java callers reach them as static methods of SdkComponentKt.
 */
@file:JvmName("SdkComponentKt")

package io.mpos.shared.provider.di.component

import io.mpos.cache.CacheableMerchantSecret
import io.mpos.provider.ProviderOptions

import kotlinx.coroutines.runBlocking

@Throws(InterruptedException::class)
fun SdkComponent.saveMerchant(providerOptions: ProviderOptions) {
    // runBlocking holds the calling thread until putSafe finishes. An interrupted thread aborts
    // the wait, hence the declared InterruptedException for Java callers.
    runBlocking {
        merchantMemCache().putSafe(
            key = providerOptions.merchantIdentifier,
            value = CacheableMerchantSecret(providerOptions.merchantSecretKey)
        )
    }
}

/**
 * Same blocking write, taking the identifier and the secret directly.
 */
fun SdkComponent.saveMerchant(merchantId: String, merchantSecret: String) {
    runBlocking {
        merchantMemCache().putSafe(
            key = merchantId,
            value = CacheableMerchantSecret(merchantSecret)
        )
    }
}
