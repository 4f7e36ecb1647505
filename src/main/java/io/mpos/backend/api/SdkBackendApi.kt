/*
 * Declares the backend calls the SDK makes with merchant credentials: registering, executing,
 * finalizing and voiding transactions and posting metrics suspend until a result returns.
 * Feature-toggle sync instead reports through callbacks.
 */
package io.mpos.backend.api

import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

interface SdkBackendApi {
    suspend fun executeTransaction(credentials: MerchantCredentials,
                                   transactionId: String,
                                   executeTransaction: ExecuteTransactionRequest): ExecuteTransactionResponseWrapper

    /**
     * Finalizing returns the same wrapper type as executing.
     */
    suspend fun finalizeTransaction(credentials: MerchantCredentials,
                                    transactionId: String,
                                    finalizeTransaction: FinalizeTransactionRequest): ExecuteTransactionResponseWrapper

    /**
     * Unlike the other transaction calls, registering takes ReaderInfo rather than a transaction
     * ID.
     */
    suspend fun registerTransaction(credentials: MerchantCredentials,
                                    readerInfo: ReaderInfo,
                                    registerTransaction: RegisterTransactionRequest): RegisterTransactionResponseWrapper

    suspend fun voidTransaction(credentials: MerchantCredentials,
                                transactionId: String,
                                request: VoidTransactionRequest): VoidTransactionResponseWrapper

    /**
     * Returns Unit, so no response body reaches the caller.
     */
    suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials)

    /**
     * Not suspending: success hands the wrapper to callback, and failure invokes the argument-free
     * error lambda.
     */
    fun syncFeatureToggles(credentials: MerchantCredentials,
                           callback: ((SdkStartupResponseWrapper) -> Unit),
                           error: (() -> Unit))
}
