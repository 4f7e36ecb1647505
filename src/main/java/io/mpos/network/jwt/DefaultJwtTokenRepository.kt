/*
 * Keeps one JWT per merchant id in memory and fetches new ones by posting the merchant's id and
 * secret as JSON to the login endpoint. createToken only returns the parsed token; the caller
 * stores it with addToken, and getToken and hasToken read the same map.
 */
package io.mpos.network.jwt

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import io.mpos.core.common.obfuscated.Base64Util
import io.mpos.errors.ErrorType
import java.nio.charset.Charset
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

@Singleton
class DefaultJwtTokenRepository @Inject constructor() : JwtTokenRepository {

    /**
     * Keyed by merchant id; addToken overwrites any earlier token for that id.
     */
    private val store = mutableMapOf<String, JwtToken>()
    private val mapper = jacksonObjectMapper()

    private fun parseToken(tokenString: String): JwtToken {
        // Checks the token against the interceptor's pattern before splitting it, and reports a
        // mismatch as an invalid server response.
        if (!JwtAuthenticationInterceptor.JWT_TOKEN_REGEX.containsMatchIn(tokenString)) {
            throw JwtAuthenticationInterceptorException(ErrorType.SERVER_INVALID_RESPONSE,
                    "Invalid JWT token string => $tokenString")
        }
        // the payload is the second dot-separated segment of the token
        val payload = Base64Util.decode(tokenString.split(".")[1], 8)
        val tokenPayload = mapper.readValue<JwtAuthenticationInterceptor.JwtTokenPayload>(
                String(payload, Charset.defaultCharset()))
        // Only the exp claim of the decoded payload is kept, next to the unchanged token string.
        return JwtToken(tokenString, tokenPayload.exp)
    }

    override fun addToken(merchantId: String, token: JwtToken) {
        store[merchantId] = token
    }

    override fun createToken(merchantId: String, secret: String, baseUrl: String,
                             executeRequest: (Request) -> Response): JwtToken {
        val credentials = mapOf(
                "id" to merchantId,
                "secret" to secret
        )
        val request = Request
                .Builder()
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .post(mapper.writeValueAsString(credentials).toRequestBody("application/json".toMediaTypeOrNull()))
                .url("$baseUrl/login")
                .build()

        // The caller supplies the HTTP call, so this class holds no client of its own.
        val response = executeRequest(request)

        if (!response.isSuccessful) {
            // Any status outside 2xx fails here, with the response attached to the exception.
            throw JwtAuthenticationInterceptorException(ErrorType.SERVER_INVALID_RESPONSE,
                    "response from $baseUrl/login was unsuccessful. Response code is ${response.code}",
                    response)
        }

        val responseToken = mapper.readValue<JwtAuthenticationInterceptor.JwtTokenResponse>(
                response.body?.string() ?: "")
        return parseToken(responseToken.token)

    }

    override fun getToken(merchantId: String): JwtToken? {
        return store[merchantId]
    }

    override fun hasToken(merchantId: String): Boolean {
        return store.containsKey(merchantId)
    }
}
