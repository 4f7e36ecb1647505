/*
 * Carries the feature toggle names from the startup sync, empty by default.
 */
package io.mpos.backend.api

data class SdkStartupResponse(var featureToggles: List<String> = emptyList())
