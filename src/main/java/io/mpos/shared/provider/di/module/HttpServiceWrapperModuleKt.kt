/*
 * Holds the shared HTTP constants and the two logging interceptors that HttpServiceWrapperModule
 * adds to its client. Both interceptors cap logged request bodies at 32 kB and response bodies at
 * 128 kB. The debug one works at body level with Authorization redacted but drops each message.
 * The release one sends basic request and response lines to logInfo.
 */
@file:JvmName("HttpServiceWrapperModuleKt")

package io.mpos.shared.provider.di.module

import io.mpos.core.common.obfuscated.HttpLoggingInterceptor
import io.mpos.logger.logInfo

internal const val TAG = "OkHttpWrapper"

internal const val MAX_CACHE_SIZE: Long = 1 shl 20 // 1 MB
/**
 * In seconds; createHttpClient adds twice READ_WRITE_TIMEOUT to this for the 70-second call
 * timeout.
 */
internal const val CONNECT_TIMEOUT: Long = 10
internal const val READ_WRITE_TIMEOUT: Long = 30
private const val MAX_LOGGED_REQUEST_SIZE = 32 * 1024 // 32 kB
private const val MAX_LOGGED_RESPONSE_SIZE = 128 * 1024 // 128 kB

internal fun createDebugHttpLoggerInterceptor() = HttpLoggingInterceptor(
    logger = object : HttpLoggingInterceptor.HttpLogger {
        override fun log(message: String) {
            // intentionally empty
        }
    },
    maxRequestBodyLogSize = MAX_LOGGED_REQUEST_SIZE,
    maxResponseBodyLogSize = MAX_LOGGED_RESPONSE_SIZE
).apply {
    level = HttpLoggingInterceptor.HttpLogLevel.BODY
    redactHeader("Authorization")
}

internal fun createReleaseHttpLoggerInterceptor() = HttpLoggingInterceptor(
    logger = object : HttpLoggingInterceptor.HttpLogger {
        override fun log(message: String) {
            logInfo("OkHttpWrapper", message)
        }
    },
    maxRequestBodyLogSize = MAX_LOGGED_REQUEST_SIZE,
    maxResponseBodyLogSize = MAX_LOGGED_RESPONSE_SIZE
).apply {
    level = HttpLoggingInterceptor.HttpLogLevel.BASIC
}
