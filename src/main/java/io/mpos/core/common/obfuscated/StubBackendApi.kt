/*
 * Implements SdkBackendApi without any network access. Transaction calls return newly built
 * default response wrappers, metrics are dropped, and the feature-toggle sync reports success at
 * once. It holds no state, so its methods can be called in any order.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.ExecuteTransactionRequest
import io.mpos.backend.api.ExecuteTransactionResponseWrapper
import io.mpos.backend.api.FinalizeTransactionRequest
import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.ReaderInfo
import io.mpos.backend.api.RegisterTransactionRequest
import io.mpos.backend.api.RegisterTransactionResponseWrapper
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.SdkStartupResponseWrapper
import io.mpos.backend.api.VoidTransactionRequest
import io.mpos.backend.api.VoidTransactionResponseWrapper
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

class StubBackendApi : SdkBackendApi {

    /**
     * Each call builds a new wrapper with its no-argument constructor and ignores the credentials,
     * id and request, so callers get whatever defaults those wrapper classes define.
     */
    override suspend fun executeTransaction(credentials: MerchantCredentials, transactionId: String, executeTransaction: ExecuteTransactionRequest): ExecuteTransactionResponseWrapper {
        return ExecuteTransactionResponseWrapper()
    }

    override suspend fun finalizeTransaction(credentials: MerchantCredentials, transactionId: String, finalizeTransaction: FinalizeTransactionRequest): ExecuteTransactionResponseWrapper {
        return ExecuteTransactionResponseWrapper()
    }

    /**
     * Returns at once without storing or sending the metrics.
     */
    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) {
    }

    override suspend fun registerTransaction(credentials: MerchantCredentials, readerInfo: ReaderInfo, registerTransaction: RegisterTransactionRequest): RegisterTransactionResponseWrapper {
        return RegisterTransactionResponseWrapper()
    }

    /**
     * The callback runs synchronously before this method returns, and the error lambda is never
     * invoked.
     */
    override fun syncFeatureToggles(credentials: MerchantCredentials, callback: (SdkStartupResponseWrapper) -> Unit, error: () -> Unit) {
        callback(SdkStartupResponseWrapper())
    }

    override suspend fun voidTransaction(credentials: MerchantCredentials, transactionId: String, request: VoidTransactionRequest): VoidTransactionResponseWrapper {
        return VoidTransactionResponseWrapper()
    }

}
