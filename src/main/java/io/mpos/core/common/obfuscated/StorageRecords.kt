package io.mpos.core.common.obfuscated

/**
 * The default empty list lets records be created without any toggles.
 */
data class StorageRecords(
    /**
     * List of feature toggle keys for the given merchant.
     */
    val featureToggles: List<String> = emptyList()
)
