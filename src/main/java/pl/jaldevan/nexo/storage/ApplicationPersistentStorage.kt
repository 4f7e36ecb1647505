package pl.jaldevan.nexo.storage

/**
 * Key/value store that survives a restart of the application. A getter without a default returns
 * null for a key that was never stored.
 */
interface ApplicationPersistentStorage {

    /**
     * This is the only getter with a default. The other getters return null for a key that was
     * never stored, so callers must handle null.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    fun putBoolean(key: String, value: Boolean)

    fun getInt(key: String): Int?

    fun putInt(key: String, value: Int)

    fun getLong(key: String): Long?

    fun putLong(key: String, value: Long)

    fun getString(key: String): String?

    fun putString(key: String, value: String)

    fun getByteArray(key: String): ByteArray?

    fun putByteArray(key: String, value: ByteArray)

    fun contains(key: String): Boolean

    fun remove(key: String)
}
