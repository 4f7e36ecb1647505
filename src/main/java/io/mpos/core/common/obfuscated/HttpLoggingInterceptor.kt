/*
 * An OkHttp interceptor that writes request and response lines to an HttpLogger. How much it
 * writes depends on the volatile level field. intercept reads level once, so a concurrent change
 * cannot mix detail levels within one exchange, and NONE passes the request through with no
 * logging. Redacted header names are stored lower-cased under a lock, so matching ignores case.
 */
package io.mpos.core.common.obfuscated

import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Logs the SDK's HTTP traffic: at [HttpLogLevel.BASIC] one line per request and per response, at
 * [HttpLogLevel.HEADERS] also the headers, at [HttpLogLevel.BODY] also the bodies, cut to the given
 * sizes. Values of redacted headers are written as "██".
 */
class HttpLoggingInterceptor(
    private val logger: HttpLogger,
    private val maxRequestBodyLogSize: Int,
    private val maxResponseBodyLogSize: Int
) : Interceptor {

    interface HttpLogger {
        fun log(message: String)
    }

    enum class HttpLogLevel {
        NONE, BASIC, HEADERS, BODY
    }

    @Volatile
    var level: HttpLogLevel = HttpLogLevel.NONE

    private val headersToRedact = mutableSetOf<String>()

    fun redactHeader(name: String) {
        synchronized(headersToRedact) {
            headersToRedact.add(name.lowercase())
        }
    }

    private fun isRedacted(name: String) = synchronized(headersToRedact) { name.lowercase() in headersToRedact }

    private fun logHeaders(headers: okhttp3.Headers) {
        for (i in 0 until headers.size) {
            val value = if (isRedacted(headers.name(i))) "██" else headers.value(i)
            logger.log("${headers.name(i)}: $value")
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val level = this.level
        val request = chain.request()
        if (level == HttpLogLevel.NONE) {
            return chain.proceed(request)
        }
        val logHeaders = level == HttpLogLevel.HEADERS || level == HttpLogLevel.BODY
        val logBody = level == HttpLogLevel.BODY
        val requestBody = request.body

        // contentLength is -1 when the size is unknown, and that value is logged as is.
        logger.log("--> ${request.method} ${request.url}" + (requestBody?.let { " (${it.contentLength()}-byte body)" } ?: ""))
        if (logHeaders) {
            logHeaders(request.headers)
        }
        // One-shot bodies are skipped, because writing them into the buffer would use up their
        // only write. Only the logged copy is cut: with a limit of 1000, a 5000-byte body logs its
        // first 1000 bytes but is still sent in full.
        if (logBody && requestBody != null && !requestBody.isOneShot()) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            val size = minOf(buffer.size, maxRequestBodyLogSize.toLong())
            logger.log(buffer.readString(size, StandardCharsets.UTF_8))
            logger.log("--> END ${request.method}")
        }

        val startNs = System.nanoTime()
        // Failures are logged and rethrown unchanged, so the caller sees the same exception.
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logger.log("<-- HTTP FAILED: $e")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        logger.log("<-- ${response.code} ${response.message} ${response.request.url} (${tookMs}ms)")
        if (logHeaders) {
            logHeaders(response.headers)
        }
        if (logBody) {
            // peekBody copies at most this many bytes and leaves the response body unread for the
            // caller.
            val peeked = response.peekBody(maxResponseBodyLogSize.toLong())
            logger.log(peeked.string())
            logger.log("<-- END HTTP")
        }
        return response
    }
}
