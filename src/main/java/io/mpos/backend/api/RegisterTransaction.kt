/*
 * Describes a transaction to register with the backend: amount and currency as strings, capture
 * flag, provider mode, reader, subject, type, workflow and nested details.
 */
package io.mpos.backend.api

import io.mpos.provider.ProviderMode

data class RegisterTransaction(val amount: String,
                               val autoCapture: Boolean,
                               val currency: String,
                               val details: Details,
                               val localTimeZone: String,
                               val mode: ProviderMode,
                               val reader: Reader,
                               val subject: String,
                               val type: String,
                               val workflow: String) {

    /**
     * Metadata defaults to an empty map, but tipAdjustable has no default and must always be
     * passed.
     */
    data class Details(val metadata: Map<String, String> = emptyMap(),
                       val tipAdjustable: Boolean)
}
