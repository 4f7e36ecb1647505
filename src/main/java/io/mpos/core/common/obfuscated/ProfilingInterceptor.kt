/*
 * Times each HTTP call through the profiler. Before forwarding the request it starts an HTTP
 * measurement labelled with the method, URL and peer IP. After the response arrives it ends that
 * measurement, recorded as an error when the status is not successful.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import okhttp3.Interceptor
import okhttp3.Response

class ProfilingInterceptor(private val profiler: Profiler) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Stays UNKNOWN when there is no connection, socket or resolved address. For example,
        // connection() is null when this runs as an application interceptor.
        var ipAddress = "UNKNOWN"
        chain.connection()?.let { connection ->
            connection.socket()?.let { socket ->
                ipAddress = socket.inetAddress?.hostAddress ?: "UNKNOWN"
            }
        }


        profiler.beginMeasurement(Profiler.Category.HTTP, "${request.method} '${request.url}' ip=$ipAddress")
        val response = chain.proceed(request)

        // The end label reads method and URL from response.request, which can differ from the
        // request sent, for example after redirects.
        with(response.request) {
            if (response.isSuccessful) {
                profiler.endMeasurement(Profiler.Category.HTTP, "$method '$url' (${response.code}) ip=$ipAddress")
            } else {
                profiler.endMeasurementWithError(Profiler.Category.HTTP, "$method '$url' (${response.code}) ip=$ipAddress error=${response.message}")
            }
        }

        return response
    }
}
