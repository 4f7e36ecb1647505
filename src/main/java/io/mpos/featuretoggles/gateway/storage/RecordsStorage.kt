/*
 * Saves StorageRecords as JSON through Storage, with one file per merchant and provider mode. read
 * returns empty records when anything goes wrong, and save passes write errors on to the caller.
 */
package io.mpos.featuretoggles.gateway.storage

import com.fasterxml.jackson.databind.ObjectMapper
import io.mpos.provider.ProviderMode

class RecordsStorage(private val storage: Storage) {

    private val objectMapper = ObjectMapper()

    /**
     * The merchant id is sanitized first, so "m/1" gives "m_1-" followed by the mode's toString()
     * and ".json".
     */
    private fun getFilename(merchantId: String, providerMode: ProviderMode) = "${merchantId.sanitize()}-${providerMode}.json"

    fun clear() = storage.clear()

    /**
     * runCatching catches a missing file or bad JSON, so callers get default StorageRecords
     * instead of an exception.
     */
    fun read(merchantId: String, providerMode: ProviderMode): StorageRecords = runCatching {
        objectMapper.readValue(
            storage.readFromFile(getFilename(merchantId, providerMode)),
            StorageRecords::class.java
        )
    }.getOrElse {
        StorageRecords()
    }

    fun save(merchantId: String, providerMode: ProviderMode, records: StorageRecords) {
        val filename = getFilename(merchantId, providerMode)
        val string = objectMapper.writeValueAsString(records)
        storage.saveToFile(
            filename,
            string
        )
    }

}
