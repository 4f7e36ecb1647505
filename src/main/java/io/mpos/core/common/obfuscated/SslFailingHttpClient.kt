/*
 * Stands in for an HTTP client when the SSL endpoint could not be verified. Every request method
 * sends nothing and reports the same pinning error to its listener, with the original SSL
 * exception attached.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.shared.errors.DefaultMposError
import java.io.File

class SslFailingHttpClient(private val sslException: Exception) : ServiceWrapper {

    /**
     * Passes null as the first callback argument because no request was made; the failure is
     * reported on the caller's thread before the send method returns.
     */
    private fun notifyFailure(listener: HttpServiceListener<*>) {
        listener.onHTTPServiceFailure(null, DefaultMposError(
                ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED,
                "SSL endpoint could not be verified. Please make sure you are able to connect directly to our backend."
        ).apply {
            add(sslException)
        })
    }

    override fun sendRequestForString(method: ServiceWrapper.HttpMethod,
                                      url: String,
                                      listener: HttpServiceListener<String?>,
                                      headers: Map<String, String>,
                                      payload: Map<String, String?>) {

        notifyFailure(listener)
    }

    /**
     * The mapping class, headers and payload are ignored, so every call fails the same way
     * whatever its type parameters.
     */
    override fun <T : Any?, Q : Any?> sendRequest(method: ServiceWrapper.HttpMethod,
                                                        url: String,
                                                        mappingClass: Class<T>,
                                                        listener: HttpServiceListener<in T>,
                                                        headers: Map<String, String>,
                                                        payload: Q?) {

        notifyFailure(listener)
    }

    override fun uploadFile(url: String,
                            listener: HttpServiceListener<String>,
                            headers: Map<String, String>,
                            file: File) {

        notifyFailure(listener)
    }
}
