/*
 * Implements SdkBackendApi by choosing between two injected implementations on every call, from
 * the provider mode in the caller's credentials, and forwarding the call with its arguments
 * unchanged. No state is kept, so one instance can serve mock and real merchants side by side.
 * Each of the six methods repeats the same when expression, so a change to which modes are mocked
 * must be made in all of them; any mode not listed falls through else to backendApi.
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
import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

// Sends calls for unknown and mock provider modes to the mock API, all others to the real backend.
class RoutingBackendApi(private val backendApi: SdkBackendApi,
                        private val mockApi: SdkBackendApi) : SdkBackendApi {

    override suspend fun executeTransaction(credentials: MerchantCredentials, transactionId: String, executeTransaction: ExecuteTransactionRequest): ExecuteTransactionResponseWrapper {
        // The chosen API's result is returned as is, and nothing is caught, so its errors and
        // exceptions reach the caller unchanged.
        return when (credentials.providerMode) {
            ProviderMode.UNKNOWN, ProviderMode.MOCK -> mockApi
            else -> backendApi
        }.executeTransaction(credentials, transactionId, executeTransaction)
    }

    override suspend fun finalizeTransaction(credentials: MerchantCredentials, transactionId: String, finalizeTransaction: FinalizeTransactionRequest): ExecuteTransactionResponseWrapper {
        return when (credentials.providerMode) {
            ProviderMode.UNKNOWN, ProviderMode.MOCK -> mockApi
            else -> backendApi
        }.finalizeTransaction(credentials, transactionId, finalizeTransaction)
    }

    /**
     * Routing uses the credentials passed here, not the metrics content, so a metric posted with
     * mock-mode credentials goes to the mock API.
     */
    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) {
        when (credentials.providerMode) {
            ProviderMode.UNKNOWN, ProviderMode.MOCK -> mockApi
            else -> backendApi
        }.postMetrics(metrics, credentials)
    }

    override suspend fun registerTransaction(credentials: MerchantCredentials, readerInfo: ReaderInfo, registerTransaction: RegisterTransactionRequest): RegisterTransactionResponseWrapper {
        return when (credentials.providerMode) {
            ProviderMode.UNKNOWN, ProviderMode.MOCK -> mockApi
            else -> backendApi
        }.registerTransaction(credentials, readerInfo, registerTransaction)
    }

    /**
     * This method does not suspend: the chosen API receives the callback and error lambdas
     * directly, so that implementation decides which one runs and on which thread.
     */
    override fun syncFeatureToggles(credentials: MerchantCredentials, callback: (SdkStartupResponseWrapper) -> Unit, error: () -> Unit) {
        when (credentials.providerMode) {
            ProviderMode.UNKNOWN, ProviderMode.MOCK -> mockApi
            else -> backendApi
        }.syncFeatureToggles(credentials, callback, error)
    }

    override suspend fun voidTransaction(credentials: MerchantCredentials, transactionId: String, request: VoidTransactionRequest): VoidTransactionResponseWrapper {
        return when (credentials.providerMode) {
            ProviderMode.UNKNOWN, ProviderMode.MOCK -> mockApi
            else -> backendApi
        }.voidTransaction(credentials, transactionId, request)
    }

}
