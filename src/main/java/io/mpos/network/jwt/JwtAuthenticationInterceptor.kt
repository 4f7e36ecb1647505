/*
 * Attaches JWT authentication to outgoing OkHttp requests that carry merchant credentials in an
 * Authorization header. intercept parses the merchant identifier and secret and checks a
 * per-merchant feature toggle. When the toggle is on, it takes a cached unexpired token from
 * JwtTokenRepository, or creates one through the same chain. It then sends the request with an
 * X-AUTH-JWT Bearer header in place of the credentials. handleResponse recreates the token and
 * retries once on a 401, and it caches any token the server returns in X-AUTH-JWT. Parsing
 * failures raise JwtAuthenticationInterceptorException, which intercept turns into a response
 * instead of rethrowing.
 */
package io.mpos.network.jwt

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import io.mpos.core.common.obfuscated.Base64Util
import io.mpos.core.common.obfuscated.ProviderModeUrls
import io.mpos.errors.ErrorType
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.featuretoggles.SdkFeatureToggle
import io.mpos.logger.logError
import io.mpos.logger.logWarn
import io.mpos.provider.ProviderMode
import java.nio.charset.Charset
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import kotlin.text.Regex

@Singleton
class JwtAuthenticationInterceptor @Inject constructor(
    private val jwtTokenRepository: JwtTokenRepository,
    private val ftmProvider: FeatureToggleManagerProvider,
    private val serviceConfig: ProviderModeUrls
) : Interceptor {

    private val tag = "JwtAuthenticationInterceptor"

    companion object {
        private const val AUTHORIZATION_HEADER = "Authorization"
        private const val X_AUTH_JWT_HEADER = "X-AUTH-JWT"
        private const val UNAUTHORIZED_401 = 401
        /**
         * Checked with contains; getMerchantIdAndSecret does the actual extraction with substring
         * calls.
         */
        private val PAYWORKS_AUTHORIZATION_HEADER_VALUE_REGEX = Regex("merchantIdentifier=(.*?),merchantSecretKey=")
        /**
         * Matches when the string has at least two dots; parseToken relies on this before taking
         * the second dot-separated part as the payload.
         */
        val JWT_TOKEN_REGEX = Regex("^(.*?)\\.(.*?)\\.(.*?)\$")
        /**
         * Used with contains, so it matches any value holding "Bearer " anywhere;
         * getTokenFromHeader then keeps everything after the first space.
         */
        private val JWT_HEADER_VALUE_REGEX = Regex("Bearer (.*?)")
    }

    private val mapper = jacksonObjectMapper()

    /**
     * Only exp is read. It is the expiry in epoch seconds that JwtToken.isExpired compares against
     * the current time, and other payload claims are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class JwtTokenPayload(val exp: Int)

    data class JwtTokenResponse(val token: String)

    /**
     * A missing header becomes the string "null", which fails the credentials regex and so ends in
     * the authentication-failed error.
     */
    private fun Headers.authorizationHeaderValue(): String = get(AUTHORIZATION_HEADER).toString()

    private fun Headers.jwtHeaderValue(): String = get(X_AUTH_JWT_HEADER).toString()

    private fun Request.containsAuthorizationHeader(): Boolean = headers[AUTHORIZATION_HEADER] != null

    private fun Response.containsJwtHeader(): Boolean = headers[X_AUTH_JWT_HEADER] != null

    private fun getBaseUrl(url: HttpUrl): String = "${url.scheme}://${url.host}/"

    private fun getBaseUrlAndPort(url: HttpUrl): String = "${url.scheme}://${url.host}:${url.port}"

    private fun parseToken(tokenString: String): JwtToken {
        if (tokenString.contains(JWT_TOKEN_REGEX)) {
            // Splitting on dots, index 1 is the payload segment; for aaa.bbb.ccc it is bbb.
            val payload = tokenString.split(".")[1]
            val decodedBytes = Base64Util.decode(payload, 8)
            // The decoded JSON text is built with the platform default charset; its exp becomes
            // the token's expiry.
            val jwtInfo: JwtTokenPayload = mapper.readValue(String(decodedBytes, Charset.defaultCharset()))
            return JwtToken(tokenString, jwtInfo.exp)
        } else {
            throw JwtAuthenticationInterceptorException(
                ErrorType.SERVER_INVALID_RESPONSE,
                "Invalid JWT token string => $tokenString"
            )
        }
    }

    /**
     * For merchantIdentifier=m1,merchantSecretKey=s2 this yields (m1, s2). The identifier stops at
     * the first comma, and the secret is everything after its key, commas included.
     */
    private fun getMerchantIdAndSecret(input: String): Pair<String, String> =
        if (input.contains(PAYWORKS_AUTHORIZATION_HEADER_VALUE_REGEX)) {
            val merchantId = input.substringAfter("merchantIdentifier=").substringBefore(",")
            val secret = input.substringAfter("merchantSecretKey=")
            Pair(merchantId, secret)
        } else {
            throw JwtAuthenticationInterceptorException(
                ErrorType.SERVER_AUTHENTICATION_FAILED,
                "AUTHORIZATION header value doesn't match the expected format 'merchantIdentifier=[merchantIdentifierValue],merchantSecretKey=[merchantSecretValue]"
            )
        }

    private fun getTokenFromHeader(headerValue: String): String {
        if (headerValue.contains(JWT_HEADER_VALUE_REGEX)) {
            // For "Bearer aaa.bbb.ccc" this returns aaa.bbb.ccc, which parseToken then validates.
            return headerValue.substringAfter(" ")
        }
        throw JwtAuthenticationInterceptorException(
            ErrorType.SERVER_INVALID_RESPONSE,
            "Invalid value in response header $X_AUTH_JWT_HEADER  => $headerValue"
        )
    }

    private fun replaceAuthorizationWithJwtTokenHeader(request: Request, jwtToken: JwtToken): Request {
        // Removing X-AUTH-JWT before adding it leaves exactly one JWT header, and dropping
        // Authorization keeps the merchant secret off the authenticated request.
        return request.newBuilder().removeHeader(X_AUTH_JWT_HEADER)
            .addHeader(X_AUTH_JWT_HEADER, "Bearer ${jwtToken.token}")
            .removeHeader(AUTHORIZATION_HEADER)
            .build()
    }

    private fun handleResponse(
        incomingResponse: Response,
        chain: Interceptor.Chain,
        merchantId: String,
        secret: String,
        baseUrl: String,
        originalRequest: Request
    ): Response {
        var response = incomingResponse
        // Check for 401 UNAUTHORIZED response and re-check if the token needs to be created
        if (UNAUTHORIZED_401 == response.code) {
            // The 401 response is closed before the chain is used again, so its body and
            // connection are released.
            response.close()
            // The server rejected the token, so a new one is created no matter how the cached one
            // looked; the login call goes through the same chain.
            val newToken = jwtTokenRepository.createToken(merchantId, secret, baseUrl) { request ->
                chain.proceed(request)
            }
            jwtTokenRepository.addToken(merchantId, newToken)
            // The retry is rebuilt from the original request with the new token. It happens at
            // most once, and its result is checked below like any other response.
            jwtTokenRepository.getToken(merchantId)?.apply {
                response = chain.proceed(
                    replaceAuthorizationWithJwtTokenHeader(originalRequest, this)
                )
            }
        }
        // Check for response containing a JWT token to cache
        if (response.containsJwtHeader()) {
            // A token sent back by the server replaces the cached one for this merchant; a
            // malformed header value raises the exception handled in intercept.
            jwtTokenRepository.addToken(
                merchantId,
                parseToken(getTokenFromHeader(response.headers.jwtHeaderValue()))
            )
        }
        return response
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Requests without credentials pass through untouched.
        if (!request.containsAuthorizationHeader()) {
            return chain.proceed(request)
        }

        try {
            // Check if the FT is enabled
            val (merchantId, secret) = getMerchantIdAndSecret(request.headers.authorizationHeaderValue())
            // An unknown base URL is logged and treated as MOCK, so the toggle lookup can still
            // run.
            val mode = serviceConfig.modeForUrl(getBaseUrl(request.url)) ?: run {
                logError(tag, "Could not find ProviderMode for given baseUrl:${getBaseUrl(request.url)}")
                ProviderMode.MOCK
            }
            // The toggle lookup is a suspend call, so runBlocking waits for it on the calling
            // OkHttp thread.
            val isFtEnabled = runBlocking {
                ftmProvider.provide(merchantId, mode).isFeatureEnabled(
                    featureToggle = SdkFeatureToggle.MOBILE_SDK_JWT_AUTHENTICATION_TOGGLE
                )
            }
            if (!isFtEnabled) {
                // With the toggle off, the request goes out unchanged, Authorization header
                // included.
                return chain.proceed(request)
            }
            val baseUrl = getBaseUrlAndPort(request.url)

            // Check if a token is already present
            val existingToken = if (jwtTokenRepository.hasToken(merchantId)) {
                // getToken may still return null here, which is treated the same as having no
                // token.
                jwtTokenRepository.getToken(merchantId)
            } else {
                null
            }

            // if there is no valid token in the jwtTokenRepository, try to create the token
            if (existingToken == null || existingToken.isExpired()) {
                // A missing or expired token (current epoch second at or past exp) is replaced by
                // a login through the chain before the real request is sent.
                val newToken = jwtTokenRepository.createToken(merchantId, secret, baseUrl) { requestLogin ->
                    chain.proceed(requestLogin)
                }
                jwtTokenRepository.addToken(merchantId, newToken)
            }

            // The token is read back from the repository instead of using newToken directly, so
            // whatever the repository holds is what gets sent.
            jwtTokenRepository.getToken(merchantId)?.let { cachedToken ->
                return handleResponse(
                    chain.proceed(replaceAuthorizationWithJwtTokenHeader(request, cachedToken)),
                    chain,
                    merchantId,
                    secret,
                    baseUrl,
                    request
                )
            } ?: logWarn(tag, "JWT token is not present in jwtTokenRepository for merchant $merchantId")
        } catch (e: JwtAuthenticationInterceptorException) {
            // A response carried by the exception is returned as is. Otherwise a synthetic HTTP
            // 400 is built with the error name as its body, so callers get a failed response
            // instead of an exception.
            return e.response ?: Response.Builder()
                .request(request)
                .protocol(okhttp3.Protocol.HTTP_1_1)
                .code(400)
                .body(e.error.name.toResponseBody())
                .message("${e.error.name} ${e.message}")
                .build()
        }
        // Reached only when the repository has no token after creation; the original request,
        // still carrying credentials, is sent.
        return chain.proceed(request)
    }
}
