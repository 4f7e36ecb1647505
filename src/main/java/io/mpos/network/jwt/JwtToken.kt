package io.mpos.network.jwt

/**
 * Helper class to hold info about a Json Web Token.
 */
data class JwtToken(
        val token: String,
        val expirySeconds: Int
) {
      /**
       * exp is in seconds, so the current time is converted; a token counts as expired from the
       * exact second of exp.
       */
      fun isExpired(): Boolean = System.currentTimeMillis() / 1000 >= expirySeconds
}
