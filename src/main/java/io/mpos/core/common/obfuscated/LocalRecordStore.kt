/*
 * Persists StorageRecords as JSON in the given Storage, one file per merchant and provider mode,
 * with load and save deriving the same file name.
 */
package io.mpos.core.common.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
import io.mpos.featuretoggles.Storage
import io.mpos.provider.ProviderMode

internal class LocalRecordStore(
    private val storage: Storage
) {

    private val objectMapper = ObjectMapper()

    /**
     * The merchant id passes through sanitizeFileName, and providerMode is inserted via its string
     * form.
     */
    private fun fileName(merchantId: String, providerMode: ProviderMode): String =
        "${merchantId.sanitizeFileName()}-$providerMode.json"

    /**
     * Any failure, whether the file is missing or cannot be parsed, yields an empty StorageRecords
     * instead of throwing, so callers cannot tell no data from bad data.
     */
    fun load(merchantId: String, providerMode: ProviderMode): StorageRecords =
        try {
            objectMapper.readValue(
                storage.readFromFile(fileName(merchantId, providerMode)),
                StorageRecords::class.java
            )
        } catch (ignore: Throwable) {
            StorageRecords(listOf())
        }

    fun save(
        merchantId: String,
        providerMode: ProviderMode,
        records: StorageRecords
    ) {
        storage.saveToFile(
            filename = fileName(merchantId, providerMode),
            text = objectMapper.writeValueAsString(records)
        )
    }

    fun clearAll(): Boolean = storage.clear()
}
