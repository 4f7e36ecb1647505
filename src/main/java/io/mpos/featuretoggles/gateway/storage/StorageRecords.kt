/*
 * Holds the records that are mapped to JSON. The empty default list is what failed reads return.
 */
package io.mpos.featuretoggles.gateway.storage

data class StorageRecords(
    var featureToggles: List<String> = emptyList(),
)
