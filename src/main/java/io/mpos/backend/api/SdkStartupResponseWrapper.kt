/*
 * Pairs a status with startup data; both have defaults, allowing a no-argument instance.
 */
package io.mpos.backend.api

data class SdkStartupResponseWrapper(var status: String = "", var data: SdkStartupResponse = SdkStartupResponse())
