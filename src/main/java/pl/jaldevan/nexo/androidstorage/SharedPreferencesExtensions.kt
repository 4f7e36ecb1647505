/*
 * Adds nullable reads to SharedPreferences that check contains first, so null means the key is
 * absent and any stored value, including -1, comes back unchanged; a key holding another type
 * still throws ClassCastException from the typed getter.
 */
package pl.jaldevan.nexo.androidstorage

import android.content.SharedPreferences

private const val DEFAULT_INT = -1
private const val DEFAULT_LONG = -1L
private const val DEFAULT_STRING = ""

fun SharedPreferences.getIntOrNull(key: String): Int? {
    return if (this.contains(key))
        this.getInt(key, DEFAULT_INT)
    else
        null
}

fun SharedPreferences.getLongOrNull(key: String): Long? {
    return if (this.contains(key))
        this.getLong(key, DEFAULT_LONG)
    else
        null
}

fun SharedPreferences.getStringOrNull(key: String): String? {
    return if (this.contains(key))
        this.getString(key, DEFAULT_STRING)
    else
        null
}
