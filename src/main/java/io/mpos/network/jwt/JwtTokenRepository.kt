package io.mpos.network.jwt

import okhttp3.Request
import okhttp3.Response

/**
 * Repository for the JSON Web Tokens.
 */
interface JwtTokenRepository {

    /**
     * Replaces any token already stored for this merchant.
     */
    fun addToken(merchantId: String, token: JwtToken)

    /**
     * A call to the jwtTokenRepository for an instance of [JwtToken]
     * if the token doesn't exits the call returns null.
     */
    fun getToken(merchantId: String): JwtToken?

    /**
     * Returns true if the repository contains a token with the given merchantId.
     */
    fun hasToken(merchantId: String): Boolean

    /**
     * Creates a JSON Web Token using the given credentials. This flow contains the following steps:
     *
     * 1. Sends a call to the backend server using the given credentials
     * 2. Extract the JWT Token from the response header (Key: X-AUTH-JWT, Value: Bearer TOKEN)
     * 3. Return the token its expiry value
     */
    fun createToken(merchantId: String, secret: String, baseUrl: String, executeRequest: (Request) -> Response):JwtToken
}
