package io.mpos

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Started by Android before the application itself (declared as a provider in the manifest); it
 * only keeps the application context for SDK parts that have no context handed in, such as the
 * feature toggle storage. It serves no data.
 */
class CoreInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // The application context is kept, not the provider's own, so it stays valid for the whole
        // process. If context is null nothing is set, and reading Companion.context then throws
        // UninitializedPropertyAccessException.
        context?.applicationContext?.let { Companion.context = it }
        // Returning true tells Android the provider loaded; nothing else is set up here.
        return true
    }

    /**
     * No data is served: query and getType give null, insert gives null, delete and update report
     * 0 rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        /**
         * The application context; set when Android creates the provider.
         */
        lateinit var context: Context
    }
}
