/*
 * Four required strings; as a data class, equality compares all of them.
 */
package io.mpos.backend.api

data class ReaderInfo(
    val model: String,
    val softwareVersion: String,
    val firmwareVersion: String,
    val serialNumber: String
)
