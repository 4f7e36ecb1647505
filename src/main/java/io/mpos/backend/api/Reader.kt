/*
 * Immutable pair of serial number and type strings; both are required.
 */
package io.mpos.backend.api

data class Reader(
    val serialNumber: String,
    val type: String
)
