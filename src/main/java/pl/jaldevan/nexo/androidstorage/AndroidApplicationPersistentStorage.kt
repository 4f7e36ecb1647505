/*
 * Implements the ApplicationPersistentStorage contract on Android SharedPreferences and keeps
 * every value in one private preferences file. Each getter and setter reopens that file through
 * getSharedPrefs and writes with apply, so a change is visible in memory at once while the disk
 * write happens in the background. The nullable getters use the presence checks in the
 * SharedPreferences extensions, so null means the key was never stored.
 */
package pl.jaldevan.nexo.androidstorage

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import pl.jaldevan.nexo.storage.ApplicationPersistentStorage

class AndroidApplicationPersistentStorage(private val context: Context) : ApplicationPersistentStorage {

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return getSharedPrefs().getBoolean(key, defaultValue)
    }

    override fun putBoolean(key: String, value: Boolean) {
        getSharedPrefs().edit().putBoolean(key, value).apply()
    }

    override fun getInt(key: String): Int? {
        return getSharedPrefs().getIntOrNull(key)
    }

    override fun putInt(key: String, value: Int) {
        getSharedPrefs().edit().putInt(key, value).apply()
    }

    override fun getLong(key: String): Long? {
        return getSharedPrefs().getLongOrNull(key)
    }

    override fun putLong(key: String, value: Long) {
        getSharedPrefs().edit().putLong(key, value).apply()
    }

    override fun getString(key: String): String? {
        return getSharedPrefs().getStringOrNull(key)
    }

    override fun putString(key: String, value: String) {
        getSharedPrefs().edit().putString(key, value).apply()
    }

    override fun getByteArray(key: String): ByteArray? {
        val base64String = getSharedPrefs().getStringOrNull(key)
        // Base64.DEFAULT decoding accepts the line breaks that DEFAULT encoding inserts, so a
        // round trip through putByteArray returns the original bytes.
        return base64String?.let { Base64.decode(it, Base64.DEFAULT) }
    }

    /**
     * Byte arrays are stored as Base64 text under the given key, so getString on that key returns
     * the encoded form and contains reports it like any other entry.
     */
    override fun putByteArray(key: String, value: ByteArray) {
        getSharedPrefs().edit().putString(key, Base64.encodeToString(value, Base64.DEFAULT)).apply()
    }

    override fun contains(key: String): Boolean {
        return getSharedPrefs().contains(key)
    }

    override fun remove(key: String) {
        getSharedPrefs().edit().remove(key).apply()
    }

    /**
     * Context caches preferences by name, so calling this on every operation returns the same
     * shared instance rather than reloading the file.
     */
    private fun getSharedPrefs(): SharedPreferences {
        return context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE)
    }

    companion object {
        private const val APP_SHARED_PREFS = "NEXO_APP_SHARED_PREFERENCES"
    }
}
