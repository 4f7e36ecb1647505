/*
 * Sends the SDK's backend calls as HTTP requests through a ServiceWrapper taken from an injected
 * Provider on each call: register, execute, finalize and void of transaction sessions, metrics
 * posting, and feature-toggle sync. Each method formats a relative path, prefixes it with the
 * service URL for the credentials' provider mode, and merges default and auth headers, plus reader
 * headers for registration. MOCK mode is rejected before anything is sent. The suspend methods
 * bridge the listener callback into a coroutine with suspendCoroutine, resuming with the cast
 * response or throwing a BackendException built from the MposError. syncFeatureToggles instead
 * forwards its outcome to plain callbacks.
 */
package io.mpos.core.common.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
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
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO
import java.util.Locale
import javax.inject.Inject
import javax.inject.Provider
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Holds no state beyond its injected dependencies; because serviceWrapper.get() is called per
 * request, whether requests share a wrapper depends on how the Provider is bound.
 */
class PayworksBackendApi @Inject constructor(
    private val serviceWrapper: Provider<ServiceWrapper>,
    private val deviceInformation: DeviceInformation,
    private val serviceConfig: ProviderModeUrls
) : SdkBackendApi {

    /**
     * Substitutes urlParams into the %s placeholders in order, then prepends the mode's service
     * URL directly. For example, path v2/merchants/%s/transactionSessions with params [m1] becomes
     * serviceUrl + v2/merchants/m1/transactionSessions. String.format applies no URL encoding to
     * the params.
     */
    private fun buildUrl(
        url: String, credentials: MerchantCredentials, urlParams: List<Any>
    ) = serviceConfig.getServiceUrl(credentials.providerMode) +
        String.format(url, *urlParams.toTypedArray())

    /**
     * Sends the merchant id and secret together in one Authorization header using the
     * payworks-merchantIdentifier scheme; the two key=value pairs are separated by a comma with no
     * space.
     */
    private fun buildAuthHeaders(credentials: MerchantCredentials) = mapOf(
        "Authorization" to
            "payworks-merchantIdentifier " +
            "merchantIdentifier=${credentials.merchantId}," +
            "merchantSecretKey=${credentials.merchantSecret}"
    )

    /**
     * Reader-Agent packs model, software version, firmware version and serial number as
     * semicolon-terminated key:value pairs, and the serial number is also sent alone in its own
     * header.
     */
    private fun buildReaderHeaders(info: ReaderInfo) = mapOf(
        "Reader-Agent" to
            "model:${info.model};" +
            "softwareVersion:${info.softwareVersion};" +
            "firmwareVersion:${info.firmwareVersion};" +
            "serialNumber:${info.serialNumber};",
        "X-Accessory-Serial-Number" to
            info.serialNumber
    )

    /**
     * Sent on every request, these headers identify the SDK version, device identifier, provider
     * mode (via its toString), OS and version, plus the SDK build.
     */
    private fun buildDefaultHeaders(mode: ProviderMode) = mapOf(
        "Accept" to "application/json",
        "User-Agent" to "payworks.mpos.android/${deviceInformation.sdkInformation.version} (client: " +
            "${deviceInformation.deviceIdentifier}, " +
            "mode: $mode, " +
            "os: ${deviceInformation.operatingSystem}, " +
            "version: ${deviceInformation.version})",
        "X-Sdk-Build" to
            deviceInformation.sdkInformation.build
    )

    /**
     * Throws before any network call in MOCK mode. In the suspend methods it runs inside the
     * suspendCoroutine block, so the exception propagates straight out to the suspend function's
     * caller.
     */
    private fun rejectMockRequest(url: String, mode: ProviderMode) {
        if (mode == ProviderMode.MOCK) {
            throw IllegalStateException("Could not send request to '$url' endpoint since MOCK is not supported")
        }
    }

    /**
     * Posts the execute request for an existing transaction session and suspends until the
     * listener fires once.
     */
    override suspend fun executeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        executeTransaction: ExecuteTransactionRequest,
    ) = suspendCoroutine<ExecuteTransactionResponseWrapper> { cont ->
        val url = "v2/transactionSessions/%s/payment?%s"
        // A receipt query string is built fresh on every call from the device's default Locale and
        // fills the second placeholder after the '?'; the same fixed argument is passed here as in
        // the finalize and void calls.
        val urlParams = listOf(
            transactionId, ReceiptQueryBuilder(ObjectMapper()).buildQueryString(
                ReceiptParameters(Locale.getDefault(), 3)
            )
        )
        // Map plus keeps the right-hand value on duplicate keys, so an auth header would override
        // a default header with the same name; the current key sets do not overlap.
        val headers = buildDefaultHeaders(credentials.providerMode) + buildAuthHeaders(credentials)
        // Runs after the headers are built but before the URL is built and sendRequest is called,
        // so a MOCK request never reaches the wrapper.
        rejectMockRequest(url, credentials.providerMode)
        val requestUrl = buildUrl(url, credentials, urlParams)

        // The wrapper is told to deserialize into ExecuteTransactionResponseWrapper; the untyped
        // success callback below relies on that when it casts back.
        serviceWrapper.get().sendRequest(
            ServiceWrapper.HttpMethod.POST,
            requestUrl,
            ExecuteTransactionResponseWrapper::class.java,
            object : HttpServiceListener<Any?> {
                override fun onHTTPServiceSuccess(service: AbstractHttpService?, response: Any?) {
                    // Each listener must fire at most once, because a second resume on the same
                    // continuation throws IllegalStateException.
                    cont.resume(response as ExecuteTransactionResponseWrapper)
                }

                override fun onHTTPServiceFailure(service: AbstractHttpService?, e: MposError?) {
                    logError(
                        "IHTTPServiceWrapper", "Error response for url: "
                            + requestUrl + " " + e
                    )
                    // Converts the MposError into a BackendException that carries its exception
                    // and error type; a null error gives a BackendException with both fields null.
                    cont.resumeWithException(BackendException(e?.exception, e?.errorType))
                }
            },
            headers,
            executeTransaction
        )
    }

    /**
     * Follows the same flow as executeTransaction against the finalize path, and resumes with the
     * same ExecuteTransactionResponseWrapper type.
     */
    override suspend fun finalizeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        finalizeTransaction: FinalizeTransactionRequest,
    ) = suspendCoroutine<ExecuteTransactionResponseWrapper> { cont ->
        val url = "v2/transactionSessions/%s/finalize"
        val urlParams = listOf(
            transactionId, ReceiptQueryBuilder(ObjectMapper()).buildQueryString(
                ReceiptParameters(Locale.getDefault(), 3)
            )
        )
        val headers = buildDefaultHeaders(credentials.providerMode) + buildAuthHeaders(credentials)
        rejectMockRequest(url, credentials.providerMode)
        val requestUrl = buildUrl(url, credentials, urlParams)

        serviceWrapper.get().sendRequest(
            ServiceWrapper.HttpMethod.POST,
            requestUrl,
            ExecuteTransactionResponseWrapper::class.java,
            object : HttpServiceListener<Any?> {
                override fun onHTTPServiceSuccess(service: AbstractHttpService?, response: Any?) {
                    // Resumes the suspended finalizeTransaction caller with the deserialized
                    // response.
                    cont.resume(response as ExecuteTransactionResponseWrapper)
                }

                override fun onHTTPServiceFailure(service: AbstractHttpService?, e: MposError?) {
                    logError(
                        "IHTTPServiceWrapper", "Error response for url: "
                            + requestUrl + " " + e
                    )
                    // Failures reach the caller as a BackendException, so callers inspect
                    // getErrorType to tell backend error kinds apart.
                    cont.resumeWithException(BackendException(e?.exception, e?.errorType))
                }
            },
            headers,
            finalizeTransaction
        )
    }

    /**
     * Send metrics to the backend
     */
    @Throws(BackendException::class)
    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) =
        suspendCoroutine { cont ->
            val url = "v2.1/metrics"
            // The metrics path has no placeholders, so formatting with an empty list leaves it
            // unchanged.
            val urlParams = listOf<Any>()
            val headers = buildDefaultHeaders(credentials.providerMode) + buildAuthHeaders(credentials)
            rejectMockRequest(url, credentials.providerMode)
            val requestUrl = buildUrl(url, credentials, urlParams)

            // The metrics DTO is both the request body and the class handed over for
            // deserialization.
            serviceWrapper.get().sendRequest(
                ServiceWrapper.HttpMethod.POST,
                requestUrl,
                BackendMetricsDTO::class.java,
                object : HttpServiceListener<Any?> {
                    override fun onHTTPServiceSuccess(service: AbstractHttpService?, response: Any?) {
                        // The response body is ignored and the coroutine resumes with Unit, so
                        // callers only learn whether the post succeeded or a BackendException was
                        // thrown.
                        cont.resume(Unit)
                    }

                    override fun onHTTPServiceFailure(service: AbstractHttpService?, e: MposError?) {
                        logError(
                            "IHTTPServiceWrapper", "Error response for url: "
                                + requestUrl + " " + e
                        )
                        cont.resumeWithException(BackendException(e?.exception, e?.errorType))
                    }
                }, headers, metrics
            )
        }

    /**
     * Creates a new transaction session under the credentials' merchant id; this is the only call
     * that also sends the reader headers.
     */
    override suspend fun registerTransaction(
        credentials: MerchantCredentials,
        readerInfo: ReaderInfo,
        registerTransaction: RegisterTransactionRequest,
    ) = suspendCoroutine<RegisterTransactionResponseWrapper> { cont ->
        val url = "v2/merchants/%s/transactionSessions"
        // The merchant id fills the single path placeholder; no receipt query string is added
        // here.
        val urlParams = listOf(credentials.merchantId)
        // Three maps are merged left to right, so on a shared key reader headers would win over
        // auth, and auth over defaults.
        val headers = buildDefaultHeaders(credentials.providerMode) +
            buildAuthHeaders(credentials) +
            buildReaderHeaders(readerInfo)
        rejectMockRequest(url, credentials.providerMode)
        val requestUrl = buildUrl(url, credentials, urlParams)

        serviceWrapper.get().sendRequest(
            ServiceWrapper.HttpMethod.POST,
            requestUrl,
            RegisterTransactionResponseWrapper::class.java,
            object : HttpServiceListener<Any?> {
                override fun onHTTPServiceSuccess(service: AbstractHttpService?, response: Any?) {
                    // Resumes with the registration response, which the caller uses in the later
                    // execute, finalize or void calls that take a transactionId.
                    cont.resume(response as RegisterTransactionResponseWrapper)
                }

                override fun onHTTPServiceFailure(service: AbstractHttpService?, e: MposError?) {
                    logError(
                        "IHTTPServiceWrapper", "Error response for url: "
                            + requestUrl + " " + e
                    )
                    cont.resumeWithException(BackendException(e?.exception, e?.errorType))
                }
            },
            headers,
            registerTransaction
        )
    }

    /**
    * Retrieve the sdk startup configuration
    */
    override fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit
    ) {
        // Unlike the other calls this is callback-based: success goes to callback, and failure
        // goes to error without the MposError.
        val url = "v1/sdk-configuration/feature-toggles"
        val urlParams = listOf<Any>()
        val headers = buildDefaultHeaders(credentials.providerMode) + buildAuthHeaders(credentials)
        // A MOCK mode throws directly out of syncFeatureToggles to its caller, not through either
        // callback.
        rejectMockRequest(url, credentials.providerMode)

        // Sends a GET with a null body, building the full URL inline.
        serviceWrapper.get().sendRequest(
            ServiceWrapper.HttpMethod.GET,
            buildUrl(url, credentials, urlParams),
            SdkStartupResponseWrapper::class.java,
            object : HttpServiceListener<Any?> {
                override fun onHTTPServiceSuccess(service: AbstractHttpService?, response: Any?) {
                    callback.invoke(response as SdkStartupResponseWrapper)
                }

                override fun onHTTPServiceFailure(service: AbstractHttpService?, e: MposError?) {
                    // Logs the relative path rather than the full request URL, and under a
                    // different tag from the suspend methods.
                    logError(
                        "PayworksBackendApi", "Error response for url: " + url + " " + e
                    )
                    // The error callback receives no details, so the cause of the failure is
                    // visible only in the log.
                    error.invoke()
                }
            },
            headers,
            null
        )
    }

    /**
     * Posts a void for an existing session; as in executeTransaction, the receipt query string
     * fills the placeholder after '?'.
     */
    override suspend fun voidTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        request: VoidTransactionRequest,
    ) = suspendCoroutine<VoidTransactionResponseWrapper> { cont ->
        val url = "v2/transactionSessions/%s/void?%s"
        val urlParams = listOf(
            transactionId, ReceiptQueryBuilder(ObjectMapper()).buildQueryString(
                ReceiptParameters(Locale.getDefault(), 3)
            )
        )
        // Void requests carry only default and auth headers, not the reader headers used at
        // registration.
        val headers = buildDefaultHeaders(credentials.providerMode) + buildAuthHeaders(credentials)
        rejectMockRequest(url, credentials.providerMode)
        val requestUrl = buildUrl(url, credentials, urlParams)

        serviceWrapper.get().sendRequest(
            ServiceWrapper.HttpMethod.POST,
            requestUrl,
            VoidTransactionResponseWrapper::class.java,
            object : HttpServiceListener<Any?> {
                override fun onHTTPServiceSuccess(service: AbstractHttpService?, response: Any?) {
                    // Resumes with the void response; on failure the coroutine throws
                    // BackendException as in the other suspend calls.
                    cont.resume(response as VoidTransactionResponseWrapper)
                }

                override fun onHTTPServiceFailure(service: AbstractHttpService?, e: MposError?) {
                    logError(
                        "IHTTPServiceWrapper", "Error response for url: "
                            + requestUrl + " " + e
                    )
                    cont.resumeWithException(BackendException(e?.exception, e?.errorType))
                }
            },
            headers,
            request
        )
    }
}
