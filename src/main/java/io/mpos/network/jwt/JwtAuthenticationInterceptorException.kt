/*
 * Signals JWT interceptor failures with an ErrorType and an optional response intercept returns
 * directly.
 */
package io.mpos.network.jwt

import io.mpos.errors.ErrorType
import okhttp3.Response

class JwtAuthenticationInterceptorException(val error: ErrorType,
                                            override val message: String,
                                            val response: Response? = null) : Exception(message)
